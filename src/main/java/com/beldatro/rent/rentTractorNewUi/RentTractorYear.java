/*
 * Shows a fixed list of years as a two-column grid of tappable tiles for the rent-tractor flow,
 * and also lets the user pick a year from YearSelectionActivity. Either path stores the chosen
 * year in SharedPreferenceUtils and then opens RentTractorMonth. The stored year is shared state:
 * initList reads it to highlight the matching tile, the back button drops it, and the close menu
 * drops it along with the stored brand and model ids before returning to MainActivity. onCreate
 * must run init before any view is touched, and onStart rebuilds the grid every time the screen
 * becomes visible.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.beldatro.BaseActivity;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.common.activities.YearSelectionActivity;
import com.beldatro.model.Year;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.ArrayList;

public class RentTractorYear extends BaseActivity {

    private static final String TAG = RentTractorYear.class.getSimpleName();
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private SharedPreferenceUtils pref;
    private ImageView ivBrand, ivModel;
    private TextView tvBrand, tvModel;

    /**
     * Set only from the result returned by YearSelectionActivity, so it stays null until a year
     * has been picked there.
     */
    private Year selectedYear;
    private EditText etYear;
    /**
     * Filled by getYears on every onStart and read by initList. It is cleared first, so repeated
     * starts never duplicate tiles.
     */
    private ArrayList<Year> alYear;
    private LinearLayout llYear;
    private ImageView ivYear;
    private TextView tvYear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rent_tractor_year);

        // This must come before setSupportActionBar and the calls below, because init is what
        // assigns toolbar and every other view they use.
        init();

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Clicking the year field only opens the selection screen, so the soft keyboard is kept
        // hidden even though the field takes focus below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        toolbarTitle.setText(getString(R.string.rentTractor));

        iconColorChange();

        etYear.requestFocus();

        // Launching YearSelectionActivity
        etYear.setOnClickListener(view -> {
            Intent intent = new Intent(RentTractorYear.this, YearSelectionActivity.class);
            // Request code 85 is what onActivityResult checks before reading the picked year.
            startActivityForResult(intent, 85);
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Building the grid here rather than in onCreate re-reads the stored year, so the
        // highlight is current after returning from another screen.
        getYears();
    }

    // Shows the years as a grid of two per row
    private void initList() {
        Log.e(TAG, "onChanged: " + alYear.toString());

        try {

            // Clearing first makes the method safe to call again, as a tile click does, without
            // stacking duplicate rows.
            llYear.removeAllViews();

            // The index i moves forward by two at the end of each row, not in the loop header.
            // With the 15 years from getYears this gives 8 rows. The last row holds only the 15th
            // year, because i + j = 15 fails the size check and breaks.
            for (int i = 0; i < alYear.size(); ) {
                LinearLayout llIn = new LinearLayout(this);
                llIn.setWeightSum(2);
                llIn.setOrientation(LinearLayout.HORIZONTAL);

                for (int j = 0; j <= 1; j++) {

                    if (i + j < alYear.size()) {
                        View rowlistView = getLayoutInflater().inflate(R.layout.model_row, llIn, false);

                        Year year = alYear.get(i + j);
                        TextView tvModelName = rowlistView.findViewById(R.id.tvModelName);
                        LinearLayout ll = rowlistView.findViewById(R.id.ll);
                        tvModelName.setText(year.getName());

                        // Highlights the tile whose name matches the stored rent year, ignoring
                        // case. No tile is highlighted while no year is stored.
                        if (!pref.getRentYear().isEmpty() && (pref.getRentYear().equalsIgnoreCase(year.getName()))) {
                            ll.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                        }

                        rowlistView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                etYear.setText(year.getName());
                                ll.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                                pref.setRentYear(year.getName());
                                // Rebuilding the whole grid after saving the choice removes the
                                // red from any previously chosen tile, leaving only the new one
                                // highlighted.
                                initList();
                                // Goes straight on to the month screen. The field was just given
                                // the tile's name, so the text is not empty unless the name itself
                                // is empty.
                                openNextStep(etYear.getText().toString());
                            }
                        });
                        llIn.addView(rowlistView);
                    } else {
                        break;
                    }
                }
                llYear.addView(llIn);
                i = i + 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 85 that carries a non-null selectedYear extra is
        // used. Any other result leaves both the field and the stored year unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 85) {
                if (data != null) {

                    selectedYear = data.getParcelableExtra("selectedYear");
                    if (selectedYear != null) {
                        etYear.setText(selectedYear.getName());
                        pref.setRentYear(selectedYear.getName());
                        openNextStep(etYear.getText().toString());
                    }
                }
            }
        }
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
        etYear = findViewById(R.id.et_sell_tractor_year);
        llYear = findViewById(R.id.llYear);
        alYear = new ArrayList<>();
    }

    private void iconColorChange() {
        ivBrand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.brand_red));
        ivModel.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.model_red));
        ivYear.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.year_red));
        // From API 23 the color is read through ContextCompat, and older versions read it from
        // Resources. Both paths paint the brand, model and year labels red.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvBrand.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvModel.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvYear.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tvBrand.setTextColor(getResources().getColor(R.color.red));
            tvModel.setTextColor(getResources().getColor(R.color.red));
            tvYear.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * A fixed list of years from 2019 down to 2005, with ids 1 to 15. Clearing first keeps exactly
     * 15 entries however often onStart runs, and the grid is rebuilt at the end.
     */
    private void getYears() {
        alYear.clear();
        alYear.add(new Year(1, "2019"));
        alYear.add(new Year(2, "2018"));
        alYear.add(new Year(3, "2017"));
        alYear.add(new Year(4, "2016"));
        alYear.add(new Year(5, "2015"));
        alYear.add(new Year(6, "2014"));
        alYear.add(new Year(7, "2013"));
        alYear.add(new Year(8, "2012"));
        alYear.add(new Year(9, "2011"));
        alYear.add(new Year(10, "2010"));
        alYear.add(new Year(11, "2009"));
        alYear.add(new Year(12, "2008"));
        alYear.add(new Year(13, "2007"));
        alYear.add(new Year(14, "2006"));
        alYear.add(new Year(15, "2005"));

        initList();
    }

    private void openNextStep(String text) {
        // An empty year never starts navigation.
        if (!text.isEmpty()) {
            Intent intent = new Intent(this, RentTractorMonth.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back also forgets the stored year, so no tile is highlighted the next time
        // the grid is built.
        super.onBackPressed();

        if (!pref.getRentYear().isEmpty()) {
            pref.removeKey("RENTYEAR");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.close_button_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_close:
                // The close item asks for confirmation instead of leaving at once.
                showAlerDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Yes cancels the dialog and then resets the stored rent choices through quitRentFlow, while
     * No only cancels. Because the dialog is cancelable, tapping outside it also dismisses it
     * without resetting anything.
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

    /**
     * Removes the stored year, model id and brand id, each only if it is set. It then opens
     * MainActivity and finishes this screen, so a later rent selection starts with nothing stored.
     */
    private void quitRentFlow() {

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
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

}
