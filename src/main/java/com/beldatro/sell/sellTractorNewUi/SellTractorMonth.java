/*
 * Lets the user pick a month from a fixed list of twelve, laid out two per row. onCreate sets up
 * the toolbar and colours the five step indicators reached so far. Each onStart refills the list
 * and rebuilds the grid. A tap stores the month name through pref.setMonth and opens
 * SellTractorHour. Back removes MONTH. The close item, once confirmed, removes all ten sell-flow
 * keys and returns to MainActivity.
 */
package com.beldatro.sell.sellTractorNewUi;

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

/**
 * Sell-tractor step after the year: the user picks a month, its name is stored under MONTH, and
 * the flow moves on to SellTractorHour.
 */
public class SellTractorMonth extends BaseActivity {
    private static final String TAG = SellTractorMonth.class.getSimpleName();
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView ivBrand, ivModel, ivImage, ivYear, ivMonth;
    private TextView tvBrand, tvModel, tvImage, tvYear, tvMonth;
    private LinearLayout llMonth;
    /**
     * Refilled on every onStart; getMonth clears it first.
     */
    private ArrayList<Month> alMonth;
    /**
     * Holds the month choice; earlier steps' choices are also read from it when quitting.
     */
    private SharedPreferenceUtils pref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sell_tractor_month);
        init();
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The screen has no text input, so the keyboard stays hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        toolbarTitle.setText(getString(R.string.sellTractor));
        // Colours the brand, model, image, year and month indicators red, marking the steps
        // reached so far.
        iconColorChange();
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
            showAlerDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        pref = new SharedPreferenceUtils(this);
        ivBrand = findViewById(R.id.iv_brand);
        tvBrand = findViewById(R.id.tv_brand);
        ivModel = findViewById(R.id.iv_model);
        tvModel = findViewById(R.id.tv_model);
        ivImage = findViewById(R.id.iv_image);
        tvImage = findViewById(R.id.tv_image);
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
        ivImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.images_red));
        ivYear.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.year_red));
        ivMonth.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.month_red));
        // From API 23 ContextCompat.getColor is used; older devices use the older
        // Resources.getColor(int).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvBrand.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvModel.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvImage.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvYear.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvMonth.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tvBrand.setTextColor(getResources().getColor(R.color.red));
            tvModel.setTextColor(getResources().getColor(R.color.red));
            tvImage.setTextColor(getResources().getColor(R.color.red));
            tvYear.setTextColor(getResources().getColor(R.color.red));
            tvMonth.setTextColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on each start, so a month saved while the screen was stopped is highlighted on
        // return.
        getMonth();
    }

    private void getMonth() {
        // Without the clear, a second onStart would leave 24 entries and draw every month twice.
        alMonth.clear();
        // Months go in calendar order, numbered 1 to 12; only the name is stored and compared on
        // this screen.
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

    /**
     * Lays the months out two per row; the month saved under MONTH is highlighted.
     */
    private void initList() {
        Log.e(TAG, "onChanged: " + alMonth.toString());
        try {
            // Old rows are removed first, so a rebuild after a tap replaces the grid instead of
            // adding a copy.
            llMonth.removeAllViews();
            // Twelve months give six rows, starting at index 0, 2, 4, 6, 8 and 10; the break below
            // only matters for an odd count.
            for (int index = 0; index < alMonth.size(); index = index + 2) {
                LinearLayout tl = new LinearLayout(SellTractorMonth.this);
                tl.setWeightSum(2);
                tl.setOrientation(LinearLayout.HORIZONTAL);
                for (int inner = 0; inner <= 1; inner++) {
                    int position = index + inner;
                    if (position >= alMonth.size()) {
                        break;
                    }

                    View row = getLayoutInflater().inflate(R.layout.model_row, tl, false);
                    final Month month = alMonth.get(position);
                    final TextView tvModelName = row.findViewById(R.id.tvModelName);
                    final LinearLayout llItem = row.findViewById(R.id.ll);
                    tvModelName.setText(month.getName());

                    // Names are compared ignoring case, e.g. a saved "sept" still highlights
                    // "Sept".
                    if (!pref.getMonth().isEmpty() && pref.getMonth().equalsIgnoreCase(month.getName())) {
                        llItem.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                    }

                    // The month is saved before the grid is rebuilt, so the rebuild highlights
                    // only the tapped month.
                    row.setOnClickListener(v -> {
                        llItem.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                        pref.setMonth(month.getName());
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

    /**
     * Does not save anything itself; the tap handler has already stored the month. An empty name
     * skips the move.
     */
    private void openNextStep(String month) {
        if (!month.isEmpty()) {
            Intent intent = new Intent(SellTractorMonth.this, SellTractorHour.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; only the month is removed, and the earlier choices
        // stay saved.
        super.onBackPressed();
        // Going back drops the stored month; the year and earlier choices stay.
        if (!pref.getMonth().isEmpty())
            pref.removeKey("MONTH");
    }

    /**
     * Clears every stored sell-flow value (month, year, model, brand and the six image slots),
     * then returns to MainActivity.
     */
    private void quitSellFlow() {
        // Each key is removed only if its value is set.
        if (!pref.getMonth().isEmpty())
            pref.removeKey("MONTH");
        if (!pref.getSellYear().isEmpty())
            pref.removeKey("SELLYEAR");
        if (!pref.getSellModelId().isEmpty())
            pref.removeKey("SELLMODELID");
        if (!pref.getSellBrandId().isEmpty())
            pref.removeKey("SELLBRANDID");
        if (!pref.getImage1().isEmpty())
            pref.removeKey("IMAGEONE");
        if (!pref.getImage2().isEmpty())
            pref.removeKey("IMAGETWO");
        if (!pref.getImage3().isEmpty())
            pref.removeKey("IMAGETHREE");
        if (!pref.getImage4().isEmpty())
            pref.removeKey("IMAGEFOUR");
        if (!pref.getImage5().isEmpty())
            pref.removeKey("IMAGEFIVE");
        if (!pref.getImage6().isEmpty())
            pref.removeKey("IMAGESIX");
        Intent intent = new Intent(SellTractorMonth.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showAlerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SellTractorMonth.this);
        builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_quit));
        builder.setCancelable(true);
        // Yes closes the dialog and then leaves the flow; No only closes it.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                quitSellFlow();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
