/*
 * Shows the fixed hour-range options of the rental flow as a two-column grid; a tap saves the
 * chosen range and moves on to RentTractorImplement. onStart rebuilds the option list and the grid
 * each time the screen starts. The saved choice, kept by name in the rent hour preference, decides
 * which tile is highlighted. The close menu asks for confirmation, then clears the saved hour,
 * month, year, model and brand before returning to MainActivity. The back button clears only the
 * saved hour.
 */
package com.beldatro.rent.rentTractorNewUi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.beldatro.BaseActivity;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.model.Hours;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.ArrayList;

public class RentTractorHour extends BaseActivity {
    private static final String TAG = RentTractorHour.class.getSimpleName();
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Step icons and labels for brand, model, year, month and hours; iconColorChange paints all of
     * them red.
     */
    private ImageView ivBrand, ivModel, ivYear, ivMonth, ivHours;
    private TextView tvBrand, tvModel, tvYear, tvMonth, tvHours;
    private LinearLayout llHours;
    private SharedPreferenceUtils pref;
    /**
     * Hour options shown in the grid. getHours refills this list and initHourList reads it.
     */
    private ArrayList<Hours> alHours;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rent_tractor_hour);
        init();
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        toolbarTitle.setText(getString(R.string.rentTractor));

        iconColorChange();

    }

    /**
     * Must run first in onCreate, because it binds every view and creates alHours, which onStart
     * later fills.
     */
    private void init() {

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        pref = new SharedPreferenceUtils(this);
        ivBrand = findViewById(R.id.iv_brand);
        tvBrand = findViewById(R.id.tv_brand);
        ivModel = findViewById(R.id.iv_model);
        tvModel = findViewById(R.id.tv_model);
        ivYear = findViewById(R.id.iv_year);
        tvYear = findViewById(R.id.tv_year);
        ivMonth = findViewById(R.id.iv_month);
        tvMonth = findViewById(R.id.tv_month);
        ivHours = findViewById(R.id.iv_hours);
        tvHours = findViewById(R.id.tv_hours);
        llHours = findViewById(R.id.llHour);
        alHours = new ArrayList<>();
    }

    private void iconColorChange() {

        ivBrand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.brand_red));
        ivModel.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.model_red));
        ivYear.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.year_red));
        ivMonth.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.month_red));
        ivHours.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.hours_red));

        // Both branches set the same red. Devices below Android M use the older Resources.getColor
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvBrand.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvModel.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvYear.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvMonth.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvHours.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tvBrand.setTextColor(getResources().getColor(R.color.red));
            tvModel.setTextColor(getResources().getColor(R.color.red));
            tvYear.setTextColor(getResources().getColor(R.color.red));
            tvMonth.setTextColor(getResources().getColor(R.color.red));
            tvHours.setTextColor(getResources().getColor(R.color.red));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Refilled on every start so the highlight reflects the hour that is currently saved.
        getHours();
    }

    private void getHours() {
        // Cleared first so that repeated starts keep exactly 13 options instead of appending
        // another 13.
        alHours.clear();
        alHours.add(new Hours(1, "Less than 500 Hrs"));
        alHours.add(new Hours(2, "500 - 1000 Hrs"));
        alHours.add(new Hours(3, "1001 - 2000 Hrs"));
        alHours.add(new Hours(4, "2001 - 3000 Hrs"));
        alHours.add(new Hours(5, "3001 - 4000 Hrs"));
        alHours.add(new Hours(6, "4001 - 5000 Hrs"));
        alHours.add(new Hours(7, "5001 - 6000 Hrs"));
        alHours.add(new Hours(8, "6001 - 7000 Hrs"));
        alHours.add(new Hours(9, "7001 - 8000 Hrs"));
        alHours.add(new Hours(10, "8001 - 9000 Hrs"));
        alHours.add(new Hours(11, "9001 - 10000 Hrs"));
        alHours.add(new Hours(12, "above 10000 Hrs"));
        alHours.add(new Hours(13, "Not Available Hrs"));

        initHourList();
    }

    private void initHourList() {
        Log.e(TAG, "onChanged: " + alHours.toString());
        try {
            llHours.removeAllViews();
            // Two tiles to a row. The 13 options give rows starting at i = 0, 2, ..., 12, seven
            // rows in all, and the last row holds only the final option because the inner loop
            // breaks at i + j = 13.
            for (int i = 0; i < alHours.size(); i = i + 2) {
                LinearLayout ll = new LinearLayout(RentTractorHour.this);
                ll.setWeightSum(2);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j <= 1; j++) {

                    if (i + j >= alHours.size())
                        break;

                    View v = getLayoutInflater().inflate(R.layout.model_row, ll, false);
                    final Hours hours = alHours.get(i + j);
                    TextView tvHourName = v.findViewById(R.id.tvModelName);
                    final LinearLayout llHour = v.findViewById(R.id.ll);
                    tvHourName.setText(hours.getName());

                    // Matching is by option name, ignoring case, not by id. An empty saved hour
                    // highlights nothing.
                    if (!pref.getRentHour().isEmpty() && pref.getRentHour().equalsIgnoreCase(hours.getName()))
                        llHour.setBackground(getResources().getDrawable(R.drawable.button_selector_red));

                    // A tap saves the option's name, rebuilds the grid so the highlight moves to
                    // this tile, then leaves for RentTractorImplement.
                    v.setOnClickListener(view -> {
                        llHour.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                        pref.setRentHour(hours.getName());
                        initHourList();
                        openNextStep(hours.getName());
                    });

                    ll.addView(v);
                }
                llHours.addView(ll);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty name starts nothing. The intent carries no extras, so the choice is available only
     * through the preference saved before this call.
     */
    private void openNextStep(String hour) {
        if (!hour.isEmpty()) {
            Intent intent = new Intent(RentTractorHour.this, RentTractorImplement.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close_button_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_close)
            showAlerDialog();
        else
            return super.onOptionsItemSelected(item);

        return true;
    }

    /**
     * Confirmation dialog for the close menu item. Yes runs quitRentFlow; No only dismisses the
     * dialog.
     */
    private void showAlerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_quit));
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        quitRentFlow();
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void quitRentFlow() {
        // Clears each saved rental step that is set, so a later rental flow starts with no brand,
        // model, year, month or hour chosen. It then returns to MainActivity with the extra Check
        // set to "1".
        if (!pref.getRentHour().isEmpty()) {
            pref.removeKey("RENTHOUR");
        }
        if (!pref.getRentMonth().isEmpty()) {
            pref.removeKey("RENTMONTH");
        }
        if (!pref.getRentYear().isEmpty()) {
            pref.removeKey("RENTYEAR");
        }
        if (!pref.getRentModelId().isEmpty()) {
            pref.removeKey("RENTMODELID");
        }
        if (!pref.getRentBrandId().isEmpty()) {
            pref.removeKey("RENTBRANDID");
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("Check", "1");
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first. Only the saved hour is cleared; brand, model, year and
        // month stay in place.
        super.onBackPressed();
        if (!pref.getRentHour().isEmpty()) {
            pref.removeKey("RENTHOUR");
        }
    }
}
