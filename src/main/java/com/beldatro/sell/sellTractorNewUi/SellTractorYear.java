/*
 * Presents the year step of the sell-tractor flow: a two-column grid of fixed years, plus a year
 * field that opens YearSelectionActivity for a result. Either way of choosing stores the year
 * through SharedPreferenceUtils and then opens SellTractorMonth, so the stored value is the state
 * this screen shares with the rest of the flow. onStart rebuilds the grid each time the screen
 * starts, and the cell whose name matches the stored year gets the red selector. The close menu
 * item asks for confirmation, then clears the stored flow values and returns to MainActivity,
 * while back only drops the stored year.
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

public class SellTractorYear extends BaseActivity {
    private static final String TAG = SellTractorYear.class.getSimpleName();
    private ImageView ivBrand, ivModel, ivImage, ivYear;
    private TextView tvBrand, tvModel, tvImage, tvYear, toolbarTitle;
    private EditText etYear;
    private Year selectedYear;
    private ArrayList<Year> alYear;
    private LinearLayout llYear;
    private SharedPreferenceUtils pref;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sell_tractor_year);
        // init must run before setSupportActionBar and the toolbar calls below, because it is what
        // assigns toolbar and every other view field used here.
        init();
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // set soft keyboard mode
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        toolbarTitle.setText(getString(R.string.sellTractor));
        iconColorChange();
        // The window's ALWAYS_HIDDEN soft input mode set above keeps the keyboard from opening for
        // this focus, so the year comes from the grid or the picker.
        etYear.requestFocus();

        etYear.setOnClickListener(v -> {
            Intent intent = new Intent(SellTractorYear.this, YearSelectionActivity.class);
            // Request code 85 is the value onActivityResult checks before it reads the picked
            // year.
            startActivityForResult(intent, 85);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.close_button_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.menu_close) {
            showAlerDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so coming back from a later step rebuilds the
        // grid and highlights the stored year again.
        getYears();
    }

    /**
     * Rebuilds llYear from alYear as rows of two equally weighted cells. With the fifteen years
     * from getYears, i takes 0, 2, … 14, giving 8 rows; in the last row k=1 gives index 15, which
     * breaks, so that row has one cell. Any exception while building is only printed, and the rows
     * added so far stay.
     */
    private void initList() {
        Log.e(TAG, "onChanged: " + alYear.toString());
        try {
            // Clearing first keeps the repeated calls, from onStart and from every tap, from
            // stacking duplicate rows.
            llYear.removeAllViews();
            for (int i = 0; i < alYear.size(); i += 2) {
                // Create a horizontal row holding two years
                final LinearLayout row = new LinearLayout(this);
                row.setWeightSum(2);
                row.setOrientation(LinearLayout.HORIZONTAL);
                for (int k = 0; k <= 1; k++) {
                    int index = i + k;
                    if (index >= alYear.size())
                        break;


                    // Inflate your custom xml row
                    //This is custom layout which is represent a row
                    View view = getLayoutInflater().inflate(R.layout.model_row, row, false);

                    // Set data to the row textviews
                    final Year year = alYear.get(index);
                    TextView tvName = view.findViewById(R.id.tvModelName);
                    LinearLayout ll = view.findViewById(R.id.ll);
                    tvName.setText(year.getName());

                    // Highlights the cell whose name equals the stored year, ignoring case;
                    // nothing is highlighted while no year is stored.
                    if (!pref.getSellYear().isEmpty() && pref.getSellYear().equalsIgnoreCase(year.getName())) {
                        ll.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                    }



                    // A tap saves the year before calling initList, so the rebuild highlights the
                    // new choice and drops the old highlight. openNextStep then runs with the year
                    // just written into etYear.
                    view.setOnClickListener(v -> {
                        etYear.setText(year.getName());
                        ll.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                        pref.setSellYear(year.getName());
                        initList();
                        openNextStep(etYear.getText().toString());
                    });

                    row.addView(view);
                }

                // Add the row to the year list
                llYear.addView(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result for request 85 that carries an intent is handled; a cancelled
        // picker leaves both the field and the stored year unchanged.
        if (resultCode == RESULT_OK && requestCode == 85 && intent != null) {
            selectedYear = intent.getParcelableExtra("selectedYear");
            if (selectedYear != null) {
                etYear.setText(selectedYear.getName());
                pref.setSellYear(selectedYear.getName());
                openNextStep(etYear.getText().toString());
            }

        }
    }

    /**
     * Looks up all views and creates the preference helper and an empty year list; the other
     * methods assume these fields are set.
     */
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
        etYear = findViewById(R.id.et_sell_tractor_year);
        llYear = findViewById(R.id.llYear);
        alYear = new ArrayList<>();
    }

    /**
     * Colours the brand, model, image and year step icons and labels red. On API 23 and above the
     * colour comes from ContextCompat, and below that from Resources.getColor.
     */
    private void iconColorChange() {
        ivBrand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.brand_red));
        ivModel.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.model_red));
        ivImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.images_red));
        ivYear.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.year_red));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvBrand.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvModel.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvImage.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvYear.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tvBrand.setTextColor(getResources().getColor(R.color.red));
            tvModel.setTextColor(getResources().getColor(R.color.red));
            tvImage.setTextColor(getResources().getColor(R.color.red));
            tvYear.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Refills alYear with the fifteen fixed years listed here, newest first, with ids 1 to 15, and
     * then redraws the grid. Clearing first keeps repeated onStart calls from duplicating entries.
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

    private void openNextStep(String searchText) {
        // Nothing happens for empty text; both callers pass the year they have just put into
        // etYear.
        if (!searchText.isEmpty()) {
            Intent intent = new Intent(SellTractorYear.this, SellTractorMonth.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The stored year is removed after the default back handling, so stepping back forgets
        // this choice while values from earlier steps stay.
        if (!pref.getSellYear().isEmpty())
            pref.removeKey("SELLYEAR");
    }

    /**
     * Removes each stored sell-flow value that is non-empty (year, model id, brand id and six
     * images). It then opens MainActivity with clear-top and clear-task flags and finishes this
     * screen.
     */
    private void quitSellFlow() {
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
        Intent intent = new Intent(SellTractorYear.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Asks before quitting. Yes cancels the dialog and runs quitSellFlow, No only cancels, and
     * because the dialog is cancelable, back also dismisses it.
     */
    private void showAlerDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SellTractorYear.this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.are_you_sure_you_want_quit));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                quitSellFlow();
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
}
