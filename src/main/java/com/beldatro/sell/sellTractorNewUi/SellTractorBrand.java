/*
 * Runs the brand step of the sell-tractor flow: it fetches the brand list from the server, stores
 * it through BrandRepository, and shows the stored old-tractor brands as a grid of tappable tiles
 * that lead to SellTractorModel for the chosen brand. Data goes from the Volley response into the
 * repository, and initList observes the repository's LiveData to rebuild the grid whenever the
 * stored brands change. A brand can also be picked through BrandSelectionActivity, and both paths
 * end in openNextStep. The chosen id is kept in shared preferences so its tile can be highlighted,
 * and it is removed when the user backs out or quits the flow.
 */
package com.beldatro.sell.sellTractorNewUi;

import android.app.Activity;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.BaseActivity;
import com.beldatro.Constants;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.common.activities.BrandSelectionActivity;
import com.beldatro.model.Brand;
import com.beldatro.model.BrandResp;
import com.beldatro.room.repository.BrandRepository;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Extends BaseActivity, which supplies the noInternetConnection call used when offline.
 */
public class SellTractorBrand extends BaseActivity {

    private static final String TAG = SellTractorBrand.class.getSimpleName();
    /**
     * Zero means no brand chosen yet; openNextStep ignores a brand id of 0.
     */
    int brand_id = 0;
    /**
     * Injected by SellTractorBrand_MembersInjector, but onStart replaces it with a new
     * BrandRepository built on the application context, so code that runs after onStart uses that
     * instance.
     */
    @Inject
    BrandRepository brandRepository;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private SharedPreferenceUtils pref;
    private ImageView ivBrand;
    private TextView tvBrand;
    private LinearLayout llBrand;
    private EditText etSellTractorBrand;
    private LinearLayoutCompat vParent;
    /**
     * Tag attached to the brand request when it is added to the app's request queue.
     */
    private String getBrandNameTag = "getBrandName";
    /**
     * Last brand returned by the picker; tile taps do not update it.
     */
    private Brand selectedBrand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_tractor_new_screens);
        init();
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Keeps the soft keyboard hidden even though the brand field gets focus below, since that
        // field opens a picker and takes no typing.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        toolbarTitle.setText(getString(R.string.sellTractor));
        // Offline, no request is sent, and the grid shows only brands the repository already holds
        // once onStart calls initList.
        if(Constants.isConnectionAvailable(this))
            getAllBrand();
        else noInternetConnection(vParent);
        iconColorChange();
        etSellTractorBrand.requestFocus();
        // The brand field opens the picker rather than taking typed text; BRAND_SELECTION_REQ must
        // match the check in onActivityResult.
        etSellTractorBrand.setOnClickListener(v -> {
            Intent i = new Intent(this, BrandSelectionActivity.class);
            i.putExtra("type", BrandSelectionActivity.OLD_TRACTOR);
            startActivityForResult(i, BrandSelectionActivity.BRAND_SELECTION_REQ);
        });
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

    private void getAllBrand() {

        // On success the JSON is mapped with Gson to BrandResp, the brands are written to the
        // repository and the image base URL is saved before initList runs, so the rebuilt grid
        // uses a base URL matching the new data.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppConfig.URL + "brands", null,
                response -> {
                    BrandResp brandResp = new Gson().fromJson(response.toString(), BrandResp.class);
                    brandRepository.insertAll(brandResp.getBrand());

                    SharedPreferenceUtils.getInstance(SellTractorBrand.this).setValue("brandBaseURL", brandResp.getBrandBaseUrl().getBrandBaseUrl());

                    initList();
                }, error -> {
                    // On failure only a toast is shown; the grid keeps whatever the repository
                    // already held.
                    Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/json; charset=utf-8");
                header.put("Accept", "application/json");
                // The Authorization header is the stored TOKEN_ID, or an empty string if none is
                // stored.
                header.put("Authorization", SharedPreferenceUtils.getInstance(SellTractorBrand.this).getStringValue("TOKEN_ID", ""));
                return header;
            }
        };
        // Caching is turned off so each screen open asks the server for a fresh list.
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq, getBrandNameTag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the brand picker launched with BRAND_SELECTION_REQ are handled here.
        if(requestCode == BrandSelectionActivity.BRAND_SELECTION_REQ) {
            if(resultCode == Activity.RESULT_OK) {
                // A picked brand gets the same outcome as a tile tap: field text, brand_id and a
                // move to the model step, where openNextStep also stores the id in preferences.
                selectedBrand = data.getParcelableExtra("selectedBrand");
                if(selectedBrand != null) {
                    etSellTractorBrand.setText(selectedBrand.getName());
                    brand_id = selectedBrand.getId();
                    openNextStep(selectedBrand, brand_id);
                }
            }
        }
    }

    private void iconColorChange() {
        ivBrand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.brand_red));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tvBrand.setTextColor(ContextCompat.getColor(this, R.color.red));
        else
            tvBrand.setTextColor(getResources().getColor(R.color.red));
    }

    /**
     * Reads the image base URL once, at call time, so a call made before getAllBrand has saved it
     * builds image URLs from an empty or older value; the call after the response corrects this.
     * Each call registers another observer on the old-tractor LiveData, tied to this activity's
     * lifecycle.
     */
    private void initList() {

        final String baseUrl = SharedPreferenceUtils.getInstance(this).getStringValue("brandBaseURL", "");
        brandRepository.getOldTractorBrands().observe(this, new Observer<List<Brand>>() {
            @Override
            public void onChanged(List<Brand> brandList) {
                Log.e(TAG, "onChanged: "+brandList.toString() );
                try {
                    // The grid is rebuilt from scratch on every change, so the old rows are
                    // removed first.
                    llBrand.removeAllViews();
                    LinearLayout linearLayout = null;
                    // brands are laid out in rows of four
                    for (int i = 0; i < brandList.size(); i += 4) {
                        linearLayout = new LinearLayout(SellTractorBrand.this);
                        linearLayout.setWeightSum(4);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        for (int j = 0; j <= 3; j++) {
                            if (i + j < brandList.size()) {
                                final View linearLayoutChild = getLayoutInflater().inflate(R.layout.brand_row1, linearLayout, false);

                                final Brand brand = brandList.get(i + j);
                                ImageView image = linearLayoutChild.findViewById(R.id.image);
                                final LinearLayout llBrand = linearLayoutChild.findViewById(R.id.ll_brand);

                                // Brands without an image path fall back to the launcher icon.
                                if (brand.getImage() != null) {
                                    Glide.with(SellTractorBrand.this).load(baseUrl + brand.getImage()).into(image);
                                } else {
                                    Glide.with(SellTractorBrand.this).load(R.mipmap.ic_launcher).into(image);
                                }
                                // A tile starts highlighted when its id, as a string, matches the
                                // stored sell brand id, ignoring case.
                                if (!pref.getSellBrandId().isEmpty() && pref.getSellBrandId().equalsIgnoreCase(String.valueOf(brand.getId()))) {
                                    llBrand.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                                }
                                // A tap stores the choice in the field, brand_id and preferences,
                                // rebuilds the grid through initList so the highlight follows the
                                // stored id, then moves to the model step.
                                linearLayoutChild.setOnClickListener(v -> {

                                    etSellTractorBrand.setText(brand.getName());
                                    brand_id =  brand.getId();
                                    llBrand.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                                    pref.setSellBrandId(String.valueOf(brand.getId()));
                                    initList();
                                    openNextStep(brand, brand_id);
                                });

                                linearLayout.addView(linearLayoutChild);
                            } else {
                                break;
                            }
                        }
                        llBrand.addView(linearLayout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A brand id of 0 means nothing chosen, so nothing happens; otherwise the id is saved and
     * SellTractorModel starts with the brand as an extra and the clear-top and clear-task flags,
     * while this activity is not finished here.
     */
    private void openNextStep(Brand brand, Integer brandId) {
        if(brandId!=0) {
            pref.setSellBrandId(String.valueOf(brandId));
            Intent intent = new Intent(this, SellTractorModel.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("brand", brand);
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replaces the injected repository on every start, then rebuilds the grid from stored
        // brands before any server response arrives.
        brandRepository = new BrandRepository(getApplicationContext());
        initList();

    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        pref = new SharedPreferenceUtils(this);
        ivBrand = findViewById(R.id.iv_brand);
        tvBrand = findViewById(R.id.tv_brand);
        llBrand = findViewById(R.id.llBrand);
        etSellTractorBrand = findViewById(R.id.et_sell_tractor_brand);
        vParent = findViewById(R.id.view_parent);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the stored brand choice is dropped and MainActivity
        // starts with clear-top and clear-task flags before this activity finishes.
        super.onBackPressed();
        if (!pref.getSellBrandId().isEmpty())
            pref.removeKey("SELLBRANDID");
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Asks for confirmation before leaving; only Yes calls quitSellFlow, while No or cancelling
     * just closes the dialog.
     */
    private void showAlerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SellTractorBrand.this);
        builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_quit));
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        quitSellFlow();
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
     * Same exit as onBackPressed, but without the default back handling first.
     */
    private void quitSellFlow() {
        if (!pref.getSellBrandId().isEmpty())
            pref.removeKey("SELLBRANDID");
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
