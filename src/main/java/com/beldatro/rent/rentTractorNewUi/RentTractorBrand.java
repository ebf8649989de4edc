/*
 * Lets the user pick a tractor brand for a rental listing, from a grid of brand tiles or from a
 * separate brand-selection screen, and then moves on to RentTractorModel with that brand. onCreate
 * binds the views and, when a connection is available, fetches all brands from the server into
 * BrandRepository and stores the image base URL in shared preferences. onStart builds the tile
 * grid from the repository's LiveData. The chosen brand id is kept both in brand_id and in the
 * rent brand id preference. The grid reads that preference to highlight the current choice, and
 * closing or going back removes it under the key RENTBRANDID.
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

public class RentTractorBrand extends BaseActivity {
    private static final String TAG = RentTractorBrand.class.getSimpleName();
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView ivBrand;
    private TextView tvBrand;
    private LinearLayout llBrand;
    private SharedPreferenceUtils pref;
    /**
     * Field the members injector fills. getAllBrand, called from onCreate, uses this value, while
     * onStart swaps in a new BrandRepository before initList observes it.
     */
    @Inject
    BrandRepository brandRepository;

    private EditText etSellTractorBrand;
    private LinearLayoutCompat vParent;
    private Brand selectedBrand;
    /**
     * Id of the chosen brand. 0 means none has been chosen yet, and openNextStep then does
     * nothing.
     */
    int brand_id = 0;

    /**
     * Tag that identifies the brand request when it is added to AppController's request queue.
     */
    private String getBrandNameTag = "getBrandName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_tractor_brand);
        // init must run before anything below, because every view field stays null until it looks
        // the views up.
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

        // Without a connection no brand request is made, and the grid is built only from whatever
        // getOldTractorBrands yields.
        if (Constants.isConnectionAvailable(RentTractorBrand.this))
            getAllBrand();
        else
            noInternetConnection(vParent);

        iconColorChange();

        etSellTractorBrand.requestFocus();

        // Tapping the brand field opens BrandSelectionActivity. BRAND_SELECTION_REQ is what
        // onActivityResult checks to recognise its reply.
        etSellTractorBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RentTractorBrand.this, BrandSelectionActivity.class);
                intent.putExtra("type", BrandSelectionActivity.OLD_TRACTOR);
                startActivityForResult(intent, BrandSelectionActivity.BRAND_SELECTION_REQ);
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

        if (item.getItemId() == R.id.menu_close)
            showAlerDialog();
        else
            return super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to BRAND_SELECTION_REQ is handled, so a cancelled picker leaves the
        // current choice as it is. A picked brand goes straight on to RentTractorModel, just as a
        // tile tap does.
        if (requestCode == BrandSelectionActivity.BRAND_SELECTION_REQ && resultCode == RESULT_OK) {
            selectedBrand = data.getParcelableExtra("selectedBrand");
            if (selectedBrand != null) {
                etSellTractorBrand.setText(selectedBrand.getName());
                brand_id = selectedBrand.getId();

                openNextStep(selectedBrand, brand_id);

            }
        }
    }

    private void iconColorChange() {

        ivBrand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.brand_red));

        // Both branches set the same red text colour. The older Resources.getColor call serves
        // devices below Android M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tvBrand.setTextColor(ContextCompat.getColor(this, R.color.red));
        else
            tvBrand.setTextColor(getResources().getColor(R.color.red));

    }

    private void initList() {

        // Read once per initList call. It holds the base URL saved by getAllBrand, which is
        // prefixed to each brand image path, and it is an empty string if no response has stored
        // one yet.
        final String baseUrl = SharedPreferenceUtils.getInstance(this).getStringValue("brandBaseURL", "");

        // Each change to the brand list clears and rebuilds the whole grid.
        brandRepository.getOldTractorBrands().observe(this, new Observer<List<Brand>>() {
            @Override
            public void onChanged(List<Brand> brands) {
                Log.e(TAG, "onChanged: " + brands.toString());
                try {
                    llBrand.removeAllViews();
                    // Brands go four to a row. With 10 brands, rows start at i = 0, 4 and 8, and
                    // the last row holds only two tiles because the inner loop breaks once i + j
                    // reaches 10.
                    for (int i = 0; i < brands.size(); i = i + 4) {
                        LinearLayout ll = new LinearLayout(RentTractorBrand.this);
                        ll.setWeightSum(4);
                        ll.setOrientation(LinearLayout.HORIZONTAL);
                        for (int j = 0; j <= 3; j++) {

                            if (i + j >= brands.size())
                                break;

                            View v = getLayoutInflater().inflate(R.layout.brand_row1, ll, false);
                            final Brand brand = brands.get(i + j);
                            ImageView ivBrand = v.findViewById(R.id.image);
                            final LinearLayout llBrand = v.findViewById(R.id.ll_brand);
                            // A brand with no image path shows the launcher icon instead.
                            if (brand.getImage() != null)
                                Glide.with(RentTractorBrand.this).load(baseUrl + brand.getImage()).into(ivBrand);
                            else
                                Glide.with(RentTractorBrand.this).load(R.mipmap.ic_launcher).into(ivBrand);

                            // Highlights the tile whose id, as text, matches the saved rent brand
                            // id, ignoring case. Nothing is highlighted while that preference is
                            // empty.
                            if (!pref.getRentBrandId().isEmpty() && pref.getRentBrandId().equalsIgnoreCase(String.valueOf(brand.getId())))
                                llBrand.setBackground(getResources().getDrawable(R.drawable.button_selector_red));

                            // A tap records the choice in the field, in brand_id and in
                            // preferences, then redraws the grid so the highlight follows the
                            // saved id. After that it goes on to RentTractorModel.
                            v.setOnClickListener(view -> {
                                etSellTractorBrand.setText(brand.getName());
                                brand_id = brand.getId();
                                llBrand.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                                pref.setRentBrandId(String.valueOf(brand.getId()));
                                initList();

                                openNextStep(brand, brand_id);
                            });

                            ll.addView(v);
                        }
                        llBrand.addView(ll);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /* For get response from api and save to database */
    private void getAllBrand() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, AppConfig.URL + "brands", null,
                response -> {
                    // The JSON response is mapped by Gson onto BrandResp. Its brands are written
                    // to the repository, and its image base URL is saved for initList to use.
                    BrandResp br = new Gson().fromJson(String.valueOf(response), BrandResp.class);
                    brandRepository.insertAll(br.getBrand());
                    SharedPreferenceUtils.getInstance(RentTractorBrand.this).setValue("brandBaseURL", br.getBrandBaseUrl().getBrandBaseUrl());
                }, error -> {
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                // Sends the stored TOKEN_ID as the Authorization header, or an empty value if none
                // is stored.
                headers.put("Authorization", SharedPreferenceUtils.getInstance(RentTractorBrand.this).getStringValue("TOKEN_ID", ""));
                return headers;
            }
        };
        // Caching is off, so each call fetches the brand list from the network again.
        jsonObjectRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, getBrandNameTag);
    }

    /**
     * brandId is unboxed for this check, so it must not be null, and 0 means no brand, so nothing
     * happens. Otherwise the id is saved again and the Brand object travels to RentTractorModel
     * under the "brand" extra.
     */
    private void openNextStep(Brand brand, Integer brandId) {
        if (brandId != 0) {
            pref.setRentBrandId(String.valueOf(brandId));
            Intent intent = new Intent(RentTractorBrand.this, RentTractorModel.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("brand", brand);
            startActivity(intent);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, before initList, so the grid always observes this newly built
        // repository.
        brandRepository = new BrandRepository(getApplicationContext());
        initList();
    }

    private void init() {

        pref = new SharedPreferenceUtils(this);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        ivBrand = findViewById(R.id.iv_brand);
        tvBrand = findViewById(R.id.tv_brand);
        llBrand = findViewById(R.id.llBrand);
        etSellTractorBrand = findViewById(R.id.et_sell_tractor_brand);
        vParent = findViewById(R.id.parent);

    }

    /**
     * Confirm-quit dialog shown for the close menu item. Only Yes leaves, through quitRentFlow; No
     * just closes the dialog.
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
        // Drops the saved brand id so the grid highlights nothing next time, then returns to
        // MainActivity with the extra Check set to "1".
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
        // Runs the default back handling first, then clears the saved brand id and opens
        // MainActivity the same way quitRentFlow does.
        super.onBackPressed();
        if (!pref.getRentBrandId().isEmpty()) {
            pref.removeKey("RENTBRANDID");
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("Check", "1");
        startActivity(intent);
        finish();
    }
}
