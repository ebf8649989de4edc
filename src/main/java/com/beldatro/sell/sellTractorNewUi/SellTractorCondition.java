/*
 * Screen of the sell-a-tractor wizard that collects engine and tyre condition. onCreate binds the
 * views, colours every progress-strip icon and label red, scrolls that strip to its right end,
 * reads the document extras into fields, and wires two four-button groups plus a Next card. Each
 * group click stores its value in engineCondition or tyreCondition and recolours its group; Next
 * forwards all five values only once both conditions are set. The close menu item opens a
 * confirmation dialog whose Yes clears the stored wizard preferences and restarts at MainActivity.
 */
package com.beldatro.sell.sellTractorNewUi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.beldatro.BaseActivity;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.util.SharedPreferenceUtils;

/**
 * Wizard step for the engine and tyre condition. The document choices of SellTractorDocument
 * ("noc", "rc", "owner") arrive as extras and are passed on unchanged to SellTractorPrice, together
 * with "engine_condition" and "tyre_condition". Nothing here is written to preferences.
 */
public class SellTractorCondition extends BaseActivity {

    /**
     * Progress-strip labels for the eight wizard steps; they are only recoloured here, never given
     * text.
     */
    private TextView tvBrand, tvModel, tvImage, tvYear, tvMonth, tvHours, tvDocument, tvCondition;
    private TextView toolbarTitle;
    private HorizontalScrollView scrollView;
    private Toolbar toolbar;
    /**
     * Progress-strip icons matching the labels above, swapped for their red variants in
     * iconColorChange.
     */
    private ImageView ivBrand, ivModel, ivImage, ivYear, ivMonth, ivHours, ivDocument, ivCondition;
    /**
     * Used only by quitSellFlow to remove the stored wizard answers.
     */
    private SharedPreferenceUtils pref;
    private CardView cvConditionNext;

    private Button btnEngineExcellent, btnEngineGood, btnEngineAverage, btnEnginePoor;
    private Button btnTyreExcellent, btnTyreGood, btnTyreAverage, btnTyrePoor;

    /**
     * An empty string means "not chosen yet"; Next refuses to continue while either is empty.
     */
    private String noc = "", rc = "", owner = "", engineCondition = "", tyreCondition = "";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sell_tractor_condition);

        // Must run after setContentView, since findViewById finds nothing before the layout is
        // set, and before any use of the view fields below.
        init();

        setSupportActionBar(toolbar);
        // The back arrow behaves like the system Back key, returning to whatever screen is below
        // this one.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        toolbarTitle.setText(getString(R.string.sellTractor));

        iconColorChange();

        // Posted so the scroll runs after layout, when the strip's width is known; fullScroll to
        // the right then brings the last steps into view.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });

        // Values passed from the document step
        if (getIntent().getExtras() != null) {
            // getStringExtra gives null for a missing key, so any of these three can become null
            // and is then forwarded as null.
            noc = getIntent().getStringExtra("noc");
            rc = getIntent().getStringExtra("rc");
            owner = getIntent().getStringExtra("owner");
        }

        // Each condition is a four-way choice stored as "excellent", "good", "average" or
        // "poor"; only the chosen button of a group is red.
        btnEngineExcellent.setOnClickListener(v -> selectEngine("excellent", btnEngineExcellent));
        btnEngineGood.setOnClickListener(v -> selectEngine("good", btnEngineGood));
        btnEngineAverage.setOnClickListener(v -> selectEngine("average", btnEngineAverage));
        btnEnginePoor.setOnClickListener(v -> selectEngine("poor", btnEnginePoor));

        btnTyreExcellent.setOnClickListener(v -> selectTyre("excellent", btnTyreExcellent));
        btnTyreGood.setOnClickListener(v -> selectTyre("good", btnTyreGood));
        btnTyreAverage.setOnClickListener(v -> selectTyre("average", btnTyreAverage));
        btnTyrePoor.setOnClickListener(v -> selectTyre("poor", btnTyrePoor));

        // Only the two conditions are checked; noc, rc and owner pass on as they arrived.
        cvConditionNext.setOnClickListener(v -> {
            if (engineCondition.isEmpty() || tyreCondition.isEmpty()) {
                // Shown while either condition is still empty; the screen stays open.
                Toast.makeText(this, "Please select fields!!!", Toast.LENGTH_SHORT).show();
            } else {
                Intent i = new Intent(SellTractorCondition.this, SellTractorPrice.class);
                // With CLEAR_TOP, if a SellTractorPrice is already in the task, it and everything
                // above it are finished and a new one receives these extras; otherwise the new
                // screen is stacked on this one.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("noc", noc);
                i.putExtra("rc", rc);
                i.putExtra("owner", owner);
                i.putExtra("engine_condition", engineCondition);
                i.putExtra("tyre_condition", tyreCondition);
                startActivity(i);
            }
        });
    }

    /**
     * Resets all four engine buttons to the normal background before painting the chosen one red;
     * reversed, the reset would wipe the highlight. Example: tapping Good after Excellent leaves
     * engineCondition as "good", Excellent normal and Good red. selected must be one of the four
     * engine buttons.
     */
    private void selectEngine(String value, Button selected) {
        engineCondition = value;
        btnEngineExcellent.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        btnEngineGood.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        btnEngineAverage.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        btnEnginePoor.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        selected.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
    }

    /**
     * Same reset-then-highlight rule for the tyre group; it never touches engineCondition or the
     * engine buttons.
     */
    private void selectTyre(String value, Button selected) {
        tyreCondition = value;
        btnTyreExcellent.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        btnTyreGood.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        btnTyreAverage.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        btnTyrePoor.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        selected.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the close item that starts the quit confirmation.
        getMenuInflater().inflate(R.menu.close_button_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_close:
                showAlerDialog();
                // Returning true marks the close item handled; any other item falls through to the
                // base class.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up every view field; a layout lacking one of these ids leaves its field null, and
     * later calls on it throw.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        // The title view is searched inside the toolbar rather than the whole layout.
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
        ivHours = findViewById(R.id.iv_hours);
        tvHours = findViewById(R.id.tv_hours);
        ivDocument = findViewById(R.id.iv_document);
        tvDocument = findViewById(R.id.tv_document);
        ivCondition = findViewById(R.id.iv_condition);
        tvCondition = findViewById(R.id.tv_condition);
        scrollView = findViewById(R.id.sscroll);
        btnEngineExcellent = findViewById(R.id.btn_engine_excellent);
        btnEngineGood = findViewById(R.id.btn_engine_good);
        btnEngineAverage = findViewById(R.id.btn_engine_average);
        btnEnginePoor = findViewById(R.id.btn_engine_poor);
        btnTyreExcellent = findViewById(R.id.btn_tyre_excellent);
        btnTyreGood = findViewById(R.id.btn_tyre_good);
        btnTyreAverage = findViewById(R.id.btn_tyre_average);
        btnTyrePoor = findViewById(R.id.btn_tyre_poor);
        cvConditionNext = findViewById(R.id.cv_condition_next);
    }

    /**
     * Paints all eight step icons and labels red on every visit; nothing here depends on earlier
     * answers.
     */
    private void iconColorChange() {
        ivBrand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.brand_red));
        ivModel.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.model_red));
        ivImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.images_red));
        ivYear.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.year_red));
        ivMonth.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.month_red));
        ivHours.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.hours_red));
        ivDocument.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.document_red));
        ivCondition.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.condition_red));
        // Both branches set the same colour resource; from API 23 on it is read through
        // ContextCompat, before that through Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvBrand.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvModel.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvImage.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvYear.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvMonth.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvHours.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvDocument.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvCondition.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tvBrand.setTextColor(getResources().getColor(R.color.red));
            tvModel.setTextColor(getResources().getColor(R.color.red));
            tvImage.setTextColor(getResources().getColor(R.color.red));
            tvYear.setTextColor(getResources().getColor(R.color.red));
            tvMonth.setTextColor(getResources().getColor(R.color.red));
            tvHours.setTextColor(getResources().getColor(R.color.red));
            tvDocument.setTextColor(getResources().getColor(R.color.red));
            tvCondition.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Clears every stored wizard answer (hour, month, year, model, brand and the six image slots),
     * then returns to MainActivity.
     */
    private void quitSellFlow() {
        // Each key is removed only when its getter returns a non-empty value; noc, rc, owner and
        // the two conditions live only in extras and fields, so there is nothing stored to clear
        // for them.
        if (!pref.getHour().isEmpty()) {
            pref.removeKey("HOUR");
        }
        if (!pref.getMonth().isEmpty()) {
            pref.removeKey("MONTH");
        }
        if (!pref.getSellYear().isEmpty()) {
            pref.removeKey("SELLYEAR");
        }
        if (!pref.getSellModelId().isEmpty()) {
            pref.removeKey("SELLMODELID");
        }
        if (!pref.getSellBrandId().isEmpty()) {
            pref.removeKey("SELLBRANDID");
        }
        if (!pref.getImage1().isEmpty()) {
            pref.removeKey("IMAGEONE");
        }
        if (!pref.getImage2().isEmpty()) {
            pref.removeKey("IMAGETWO");
        }
        if (!pref.getImage3().isEmpty()) {
            pref.removeKey("IMAGETHREE");
        }
        if (!pref.getImage4().isEmpty()) {
            pref.removeKey("IMAGEFOUR");
        }
        if (!pref.getImage5().isEmpty()) {
            pref.removeKey("IMAGEFIVE");
        }
        if (!pref.getImage6().isEmpty()) {
            pref.removeKey("IMAGESIX");
        }
        // CLEAR_TOP finishes the wizard screens above an existing MainActivity in the task, and
        // finish() ends this one in any case.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showAlerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_quit));
        // Cancelable, so Back dismisses the dialog just as No does.
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog is dismissed before quitSellFlow finishes the activity it belongs to.
                dialog.cancel();
                quitSellFlow();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
