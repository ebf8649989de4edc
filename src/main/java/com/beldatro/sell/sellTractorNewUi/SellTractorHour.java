/*
 * Shows the hour-meter ranges for a tractor being sold as a two-column grid of tappable rows,
 * rebuilt in code every time the activity starts. getHours fills a fixed list of thirteen Hours
 * entries. initHourList inflates those entries into horizontal LinearLayout rows and highlights
 * the entry whose name matches the hour stored through SharedPreferenceUtils. Tapping an entry
 * stores its name, redraws the grid and opens SellTractorDocument. Going back removes the stored
 * hour, while the close menu item asks for confirmation and then removes all sell-flow keys and
 * returns to MainActivity.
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
import android.widget.HorizontalScrollView;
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

/**
 * Hour step of the sell flow; the chosen range is kept only as a stored name, not as an Intent
 * extra.
 */
public class SellTractorHour extends BaseActivity {

    /**
     * Step-strip labels, up to hours; iconColorChange colours all six red.
     */
    private TextView tvBrand, tvModel, tvImage, tvYear, tvMonth, tvHours;
    private TextView toolbarTitle;
    private HorizontalScrollView scrollView;
    private Toolbar toolbar;
    private ImageView ivBrand, ivModel, ivImage, ivYear, ivMonth, ivHours;
    /**
     * Holds the selected hour across visits: it is read while drawing the grid and written on each
     * tap.
     */
    private SharedPreferenceUtils pref;
    /**
     * Container that initHourList empties and refills with row layouts.
     */
    private LinearLayout llHours;

    /**
     * Created once in init and refilled by getHours on each onStart.
     */
    private ArrayList<Hours> alHours;

    private static final String TAG = SellTractorHour.class.getSimpleName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sell_tractor_hour);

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
        toolbarTitle.setText(getString(R.string.sellTractor));

        iconColorChange();

        // Posted so that it runs after layout, when fullScroll can see the measured width of the
        // strip's content.
        scrollView.post(new Runnable() {

            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close_button_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case R.id.menu_close:
                // The close item opens the quit confirmation; other items go to the default
                // handling.
                showAlerDialog();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void init() {
        toolbar = findViewById(R.id.toolbar);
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
        scrollView=findViewById(R.id.sscroll);
        llHours=findViewById(R.id.llHour);

        // Must exist before onStart, which runs after onCreate and calls getHours.
        alHours = new ArrayList<>();
    }


    /**
     * Marks the steps up to hours as reached by swapping in the red icons and labels. The API 23
     * branch picks the colour lookup that is not deprecated.
     */
    private void iconColorChange() {
        ivBrand.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.brand_red));
        ivModel.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.model_red));
        ivImage.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.images_red));
        ivYear.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.year_red));
        ivMonth.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.month_red));
        ivHours.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.hours_red));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvBrand.setTextColor(ContextCompat.getColor(this,R.color.red));
            tvModel.setTextColor(ContextCompat.getColor(this,R.color.red));
            tvImage.setTextColor(ContextCompat.getColor(this,R.color.red));
            tvYear.setTextColor(ContextCompat.getColor(this,R.color.red));
            tvMonth.setTextColor(ContextCompat.getColor(this,R.color.red));
            tvHours.setTextColor(ContextCompat.getColor(this,R.color.red));
        } else {
            tvBrand.setTextColor(getResources().getColor(R.color.red));
            tvModel.setTextColor(getResources().getColor(R.color.red));
            tvImage.setTextColor(getResources().getColor(R.color.red));
            tvYear.setTextColor(getResources().getColor(R.color.red));
            tvMonth.setTextColor(getResources().getColor(R.color.red));
            tvHours.setTextColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilding here means the highlight always follows the stored hour, including after
        // returning from a later screen.
        getHours();
    }

    private void getHours() {
        // onStart runs again when returning here, so start from an empty list
        alHours.clear();
        // Ids 1 to 13 in display order. The stored selection matches on the name text, not on the
        // id.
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



    /**
     * Builds ceil(13 / 2) = 7 rows. For i = 0 the row holds items 0 and 1. For i = 12 it holds
     * only item 12, because j = 1 gives 13 >= 13 and breaks. Then i becomes 14 and the loop ends.
     */
    private void initHourList() {
        Log.e(TAG, "onChanged: "+alHours.toString() );
        try {

            // Clears earlier rows, since this runs on every start and after every tap.
            llHours.removeAllViews();

            // two hour options per row
            for (int i = 0; i < alHours.size(); ){

                LinearLayout lrow = new LinearLayout(this);
                // A weight sum of 2 lets each inflated row take half the width, so a lone last
                // item fills half a row.
                lrow.setWeightSum(2);
                lrow.setOrientation(LinearLayout.HORIZONTAL);

                for (int j = 0; j <= 1; j++) {

                    if ((i + j) >= alHours.size()) {
                        break;
                    }

                    // Inflated with lrow as parent so that its layout params apply, but not
                    // attached; addView below attaches it.
                    View hourView = getLayoutInflater().inflate(R.layout.model_row, lrow, false);

                    final Hours hours = alHours.get(i + j);
                    TextView title = hourView.findViewById(R.id.tvModelName);

                    final LinearLayout ll = hourView.findViewById(R.id.ll);

                    title.setText(hours.getName());

                    // Highlights the stored choice, ignoring case. For example, a stored "500 -
                    // 1000 Hrs" turns the second entry red.
                    if(!pref.getHour().isEmpty() && pref.getHour().equalsIgnoreCase(hours.getName())){
                        ll.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                    }

                    // Order matters: the name is stored before initHourList runs, so the rebuilt
                    // grid highlights the new choice through the check above. Only then is the
                    // next screen launched.
                    hourView.setOnClickListener(view -> {
                        ll.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                        pref.setHour(hours.getName());
                        initHourList();
                        openNextStep(hours.getName());
                    });

                    lrow.addView(hourView);
                }

                // Advances by the row width of two, whether or not the inner loop broke early.
                i = i + 2;

                llHours.addView(lrow);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the document step with the shared clearing flags. It is skipped for an empty name,
     * which none of the thirteen fixed entries has.
     */
    private void openNextStep(String name) {
        if(!name.isEmpty()) {
            Intent i = new Intent(SellTractorHour.this, SellTractorDocument.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling and drops the stored hour, so this step starts with
        // nothing selected the next time it opens.
        if(!pref.getHour().isEmpty()){
            pref.removeKey("HOUR");
        }
    }



    /**
     * Each key is removed only when its getter returns a non-empty value. The activity then goes
     * back to MainActivity and finishes itself.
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

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }



    /**
     * Cancelable, so back or an outside tap dismisses it without quitting. Yes dismisses the
     * dialog and then calls quitSellFlow.
     */
    private void showAlerDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_quit));
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked Yes button
                dialog.cancel();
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
