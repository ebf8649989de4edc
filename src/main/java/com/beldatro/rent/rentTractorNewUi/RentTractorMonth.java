/*
 * Shows the twelve months as a two-column grid in the rent flow and opens RentTractorHour once one
 * is tapped. onStart rebuilds the fixed month list and draws the grid. The chosen month's name is
 * kept in SharedPreferenceUtils, and the grid highlights the cell whose name matches it. The close
 * menu item asks for confirmation and then clears the saved month, year, model and brand before
 * returning to MainActivity, while Back clears only the month.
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
import com.beldatro.model.Month;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.ArrayList;

public class RentTractorMonth extends BaseActivity {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private static final String TAG = RentTractorMonth.class.getSimpleName();
    private ImageView ivBrand, ivModel, ivYear, ivMonth;
    private TextView tvBrand, tvModel, tvYear, tvMonth;
    private LinearLayout llMonth;
    /**
     * Filled by getMonth with twelve Month entries numbered 1 to 12; only the names are used for
     * display, highlighting and saving.
     */
    private ArrayList<Month> alMonth;
    private SharedPreferenceUtils pref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rent_tractor_month);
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

        llMonth = findViewById(R.id.llMonth);
        alMonth = new ArrayList<>();
    }

    private void iconColorChange() {

        ivBrand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.brand_red));
        ivModel.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.model_red));
        ivYear.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.year_red));
        ivMonth.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.month_red));

        // From API 23 ContextCompat.getColor resolves the colour; below it the older
        // Resources.getColor call is used.
        if (Build.VERSION.SDK_INT >= 23) {
            tvBrand.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvModel.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvYear.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvMonth.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tvBrand.setTextColor(getResources().getColor(R.color.red));
            tvModel.setTextColor(getResources().getColor(R.color.red));
            tvYear.setTextColor(getResources().getColor(R.color.red));
            tvMonth.setTextColor(getResources().getColor(R.color.red));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back from later steps redraws the grid with the highlight
        // taken from the current saved month.
        getMonth();
    }

    private void getMonth() {
        // Cleared first so repeated onStart calls do not append a second set of twelve months.
        alMonth.clear();
        alMonth.add(new Month(1, "Jan"));
        alMonth.add(new Month(2, "Feb"));
        alMonth.add(new Month(3, "Mar"));
        alMonth.add(new Month(4, "April"));
        alMonth.add(new Month(5, "May"));
        alMonth.add(new Month(6, "June"));
        alMonth.add(new Month(7, "July"));
        alMonth.add(new Month(8, "Aug"));
        alMonth.add(new Month(9, "Sept"));
        alMonth.add(new Month(10, "Oct"));
        alMonth.add(new Month(11, "Nov"));
        alMonth.add(new Month(12, "Dec"));

        initList();
    }

    private void initList() {
        Log.e(TAG, "onChanged: " + alMonth.toString());
        try {
            // Removing all rows first lets initList run again after a tap without duplicating the
            // grid.
            llMonth.removeAllViews();
            // Months are laid out two per row
            for (int index = 0; index < alMonth.size(); index = index + 2) {
                LinearLayout tl = new LinearLayout(RentTractorMonth.this);
                // A weight sum of 2 gives each of the two cells in a row half the width.
                tl.setWeightSum(2);
                tl.setOrientation(LinearLayout.HORIZONTAL);
                for (int inner = 0; inner <= 1; inner++) {
                    int position = index + inner;

                    // With 12 months the outer loop runs for index 0, 2, up to 10, giving six full
                    // rows, so this check only matters for an odd-length list.
                    if (position >= alMonth.size()) {
                        break;
                    }

                    View row = getLayoutInflater().inflate(R.layout.model_row, tl, false);
                    final Month month = alMonth.get(position);
                    final TextView tvModelName = row.findViewById(R.id.tvModelName);
                    final LinearLayout llItem = row.findViewById(R.id.ll);
                    tvModelName.setText(month.getName());

                    // The saved value is a month name such as "April", compared ignoring case, so
                    // only that cell is drawn with the red background.
                    if (!pref.getRentMonth().isEmpty()) {
                        if (pref.getRentMonth().equalsIgnoreCase(month.getName())) {
                            llItem.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                        }
                    }

                    // A tap saves the month name, redraws the grid so the highlight moves to it,
                    // then moves on to the hour step.
                    row.setOnClickListener(v -> {
                        llItem.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                        pref.setRentMonth(month.getName());
                        initList();
                        openNextStep(month.getName());

                    });

                    tl.addView(row);
                }
                llMonth.addView(tl);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openNextStep(String month) {
        // Every name built in getMonth is non-empty, so a tap from the grid always opens
        // RentTractorHour; CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task
        // instead of stacking another.
        if (!month.isEmpty()) {
            Intent intent = new Intent(RentTractorMonth.this, RentTractorHour.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the month on Back means returning here later shows no highlighted cell, while
        // the year and earlier choices stay saved.
        if (!pref.getRentMonth().isEmpty()) {
            pref.removeKey("RENTMONTH");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close_button_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_close) {
            // The confirmation dialog stands between the close button and clearing every saved
            // rent choice.
            showAlerDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showAlerDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(RentTractorMonth.this);
        builder.setMessage(this.getResources().getString(R.string.are_you_sure_you_want_quit));
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The dialog closes before quitRentFlow clears the choices, starts
                        // MainActivity and finishes this screen.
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

        final AlertDialog alert = builder.create();
        alert.show();

    }

    private void quitRentFlow() {
        // Each of the four saved rent values is removed only when present, resetting the whole
        // selection chain before leaving the flow.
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
        Intent intent = new Intent(RentTractorMonth.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // MainActivity receives "Check" = "1", and the clear-top flags bring back an existing
        // instance instead of stacking a new one.
        intent.putExtra("Check", "1");
        startActivity(intent);
        finish();
    }
}
