/*
 * Collects three document answers for a tractor being sold (NOC yes or no, RC available or not,
 * and the number of owners) and forwards them as Intent extras to SellTractorCondition. onCreate
 * binds the views through init, sets up the toolbar, turns the progress icons red and wires each
 * choice button to write one of three string fields. Each choice button also swaps backgrounds so
 * that only the chosen button in its group shows the red selector. The next card launches only
 * once no field is still empty. The close menu item opens a confirmation dialog whose Yes path
 * removes the stored sell-flow preference keys and returns to MainActivity.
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
 * Document step of the sell flow; the answers are kept in the noc, rc and owner fields and leave
 * this screen only as Intent extras.
 */
public class SellTractorDocument extends BaseActivity {

    /**
     * Step-strip labels; iconColorChange colours all seven red.
     */
    private TextView tvBrand, tvModel, tvImage, tvYear, tvMonth, tvHours, tvDocument;
    private TextView toolbarTitle;
    /**
     * Scrolled to its right end once layout is done, see the post in onCreate.
     */
    public HorizontalScrollView scrollView;
    private Toolbar toolbar;
    /**
     * Step-strip icons, swapped for their red drawables by iconColorChange.
     */
    private ImageView ivBrand, ivModel, ivImage, ivYear, ivMonth, ivHours, ivDocument;
    /**
     * In this class it is used only by quitSellFlow to clear the stored sell-flow keys.
     */
    private SharedPreferenceUtils pref;
    private CardView cvDocumentNext;

    /**
     * Three groups: NOC (yes, no), RC (available, not available) and owner (first, second, third,
     * more). Within each group the handlers leave exactly one button on the red selector.
     */
    private Button btnNocYes, btnNocNo, btnRcAvailable, btnRcNotAvailable, btnFirstOwner, btnSecondOwner, btnThirdOwner, btnMoreOwner;

    /**
     * An empty string means "not chosen yet", and the next card refuses to continue while any of
     * the three is empty. Once chosen, noc and rc hold "1" or "0", and owner holds "one", "two",
     * "three" or "more_than_three".
     */
    private String noc = "", rc = "", owner = "";

    private static final String TAG = SellTractorDocument.class.getSimpleName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sell_tractor_document);

        // init must run before anything else here, because every later line uses a view it looks
        // up.
        init();

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Keeps the soft keyboard hidden when this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        toolbarTitle.setText(getString(R.string.sellTractor));

        iconColorChange();

        // Posted so that it runs after layout: fullScroll needs the measured width of the strip's
        // content, which is not known yet inside onCreate.
        scrollView.post(new Runnable() {

            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });

        // Each NOC and RC handler writes its field and swaps the two backgrounds. For example,
        // tapping No after Yes sets noc to "0", gives No the red selector and resets Yes to
        // btn_selector.
        btnNocYes.setOnClickListener(v -> {
            noc = "1";
            btnNocYes.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
            btnNocNo.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        });

        btnNocNo.setOnClickListener(v -> {
            noc = "0";
            btnNocNo.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
            btnNocYes.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        });

        btnRcAvailable.setOnClickListener(v -> {
            rc = "1";
            btnRcAvailable.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
            btnRcNotAvailable.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        });

        btnRcNotAvailable.setOnClickListener(v -> {
            rc = "0";
            btnRcNotAvailable.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
            btnRcAvailable.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        });

        // The owner handlers reset all four buttons on every tap, so switching from any owner
        // count to another leaves only the new choice red.
        btnFirstOwner.setOnClickListener(v -> {
            owner = "one";
            btnFirstOwner.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
            btnSecondOwner.setBackground(getResources().getDrawable(R.drawable.btn_selector));
            btnThirdOwner.setBackground(getResources().getDrawable(R.drawable.btn_selector));
            btnMoreOwner.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        });

        btnSecondOwner.setOnClickListener(v -> {
            owner = "two";
            btnFirstOwner.setBackground(getResources().getDrawable(R.drawable.btn_selector));
            btnSecondOwner.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
            btnThirdOwner.setBackground(getResources().getDrawable(R.drawable.btn_selector));
            btnMoreOwner.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        });

        btnThirdOwner.setOnClickListener(v -> {
            owner = "three";
            btnFirstOwner.setBackground(getResources().getDrawable(R.drawable.btn_selector));
            btnSecondOwner.setBackground(getResources().getDrawable(R.drawable.btn_selector));
            btnThirdOwner.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
            btnMoreOwner.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        });

        btnMoreOwner.setOnClickListener(v -> {
            owner = "more_than_three";
            btnFirstOwner.setBackground(getResources().getDrawable(R.drawable.btn_selector));
            btnSecondOwner.setBackground(getResources().getDrawable(R.drawable.btn_selector));
            btnThirdOwner.setBackground(getResources().getDrawable(R.drawable.btn_selector));
            btnMoreOwner.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
        });

        cvDocumentNext.setOnClickListener(v -> {
            // All three groups must be answered. With noc "1", rc "" and owner "two", the toast is
            // shown and nothing is launched.
            if (noc.isEmpty() || rc.isEmpty() || owner.isEmpty()) {
                Toast.makeText(this, "Please select fields!!!", Toast.LENGTH_SHORT).show();
            } else {
                Intent i = new Intent(SellTractorDocument.this, SellTractorCondition.class);
                // The same flag pair is used by every forward and quit navigation shown here.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The receiving screen must read these exact extra keys: noc, rc and owner.
                i.putExtra("noc", noc);
                i.putExtra("rc", rc);
                i.putExtra("owner", owner);
                startActivity(i);
            }
        });
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the close item to the toolbar; returning true lets the menu be shown.
        getMenuInflater().inflate(R.menu.close_button_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            // The close item asks for confirmation instead of quitting at once. Returning true
            // marks the event as handled, and any other item, such as the home button, falls
            // through to the default handling.
            case R.id.menu_close:
                showAlerDialog();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void init() {
        toolbar = findViewById(R.id.toolbar);
        // The title view is looked up inside the toolbar rather than across the whole window.
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        pref=new SharedPreferenceUtils(this);
        ivBrand=findViewById(R.id.iv_brand);
        tvBrand=findViewById(R.id.tv_brand);
        ivModel=findViewById(R.id.iv_model);
        tvModel=findViewById(R.id.tv_model);
        ivImage=findViewById(R.id.iv_image);
        tvImage=findViewById(R.id.tv_image);
        ivYear=findViewById(R.id.iv_year);
        tvYear=findViewById(R.id.tv_year);
        ivMonth=findViewById(R.id.iv_month);
        tvMonth=findViewById(R.id.tv_month);
        ivHours=findViewById(R.id.iv_hours);
        tvHours=findViewById(R.id.tv_hours);
        ivDocument=findViewById(R.id.iv_document);
        tvDocument=findViewById(R.id.tv_document);
        scrollView=findViewById(R.id.sscroll);
        btnNocYes = findViewById(R.id.btn_noc_yes);
        btnNocNo = findViewById(R.id.btn_noc_no);
        btnRcAvailable = findViewById(R.id.btn_rc_avail);
        btnRcNotAvailable = findViewById(R.id.btn_rc_not_avail);
        btnFirstOwner = findViewById(R.id.btn_first_owner);
        btnSecondOwner = findViewById(R.id.btn_second_owner);
        btnThirdOwner = findViewById(R.id.btn_third_owner);
        btnMoreOwner = findViewById(R.id.btn_more_owner);
        cvDocumentNext = findViewById(R.id.cv_document_next);

    }


    /**
     * Marks every step up to and including this one as reached by swapping in the red icons and
     * colouring the labels red.
     */
    private void iconColorChange() {
        ivBrand.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.brand_red));
        ivModel.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.model_red));
        ivImage.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.images_red));
        ivYear.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.year_red));
        ivMonth.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.month_red));
        ivHours.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.hours_red));
        ivDocument.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.document_red));
        // On API 23 and above, ContextCompat.getColor resolves the colour with the theme. Older
        // releases use the deprecated Resources.getColor; both branches apply the same colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvBrand.setTextColor(ContextCompat.getColor(this,R.color.red));
            tvModel.setTextColor(ContextCompat.getColor(this,R.color.red));
            tvImage.setTextColor(ContextCompat.getColor(this,R.color.red));
            tvYear.setTextColor(ContextCompat.getColor(this,R.color.red));
            tvMonth.setTextColor(ContextCompat.getColor(this,R.color.red));
            tvHours.setTextColor(ContextCompat.getColor(this,R.color.red));
            tvDocument.setTextColor(ContextCompat.getColor(this,R.color.red));
        } else {
            tvBrand.setTextColor(getResources().getColor(R.color.red));
            tvModel.setTextColor(getResources().getColor(R.color.red));
            tvImage.setTextColor(getResources().getColor(R.color.red));
            tvYear.setTextColor(getResources().getColor(R.color.red));
            tvMonth.setTextColor(getResources().getColor(R.color.red));
            tvHours.setTextColor(getResources().getColor(R.color.red));
            tvDocument.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Only delegates to the default back handling; unlike the hour screen, nothing stored is
     * cleared here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    /**
     * Each key is removed only when its getter returns a non-empty value. The keys cover hour,
     * month, year, model, brand and six images.
     */
    private void quitSellFlow(){

        if(!pref.getHour().isEmpty()){
            pref.removeKey("HOUR");
        }
        if(!pref.getMonth().isEmpty()){
            pref.removeKey("MONTH");
        }
        if(!pref.getSellYear().isEmpty()){
            pref.removeKey("SELLYEAR");
        }
        if(!pref.getSellModelId().isEmpty()){
            pref.removeKey("SELLMODELID");
        }
        if(!pref.getSellBrandId().isEmpty()){
            pref.removeKey("SELLBRANDID");
        }
        if(!pref.getImage1().isEmpty()){
            pref.removeKey("IMAGEONE");
        }
        if(!pref.getImage2().isEmpty()){
            pref.removeKey("IMAGETWO");
        }
        if(!pref.getImage3().isEmpty()){
            pref.removeKey("IMAGETHREE");
        }
        if(!pref.getImage4().isEmpty()){
            pref.removeKey("IMAGEFOUR");
        }
        if(!pref.getImage5().isEmpty()){
            pref.removeKey("IMAGEFIVE");
        }
        if(!pref.getImage6().isEmpty()){
            pref.removeKey("IMAGESIX");
        }

        // Returns to the main screen with the clearing flags, and finish closes this activity as
        // well.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }



    /**
     * Confirmation shown from the close menu item; only the Yes button reaches quitSellFlow.
     */
    private void showAlerDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_quit));
        // A cancelable dialog can also be dismissed with back or an outside tap, and that leaves
        // the flow untouched.
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked Yes button
                dialog.cancel();
                // The dialog is dismissed first, so it is not left attached when this activity
                // finishes.
                quitSellFlow();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

}
