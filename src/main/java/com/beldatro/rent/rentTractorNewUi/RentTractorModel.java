/*
 * Lets the user pick a tractor model for the chosen brand as one step of the rent flow, then opens
 * RentTractorYear. onCreate reads the brand parcelable from the intent and, when online, fetches
 * that brand's models over Volley and stores them through ModelRepository. onStart observes the
 * repository's models for the same brand id and redraws a two-column grid whenever the stored list
 * changes. A choice made by tapping a grid cell or by returning from ModelSelectionActivity is
 * saved as the rent model id in SharedPreferenceUtils, and the grid reads that id to highlight the
 * current pick. The close menu item clears the saved brand and model ids and returns to
 * MainActivity, while Back clears only the model id.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.BaseActivity;
import com.beldatro.Constants;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.common.activities.ModelSelectionActivity;
import com.beldatro.model.Brand;
import com.beldatro.model.Model;
import com.beldatro.model.ModelResp;
import com.beldatro.room.repository.ModelRepository;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONObject;

public class RentTractorModel extends BaseActivity {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private LinearLayoutCompat vParent;
    private static final String TAG = RentTractorModel.class.getSimpleName();
    private EditText etSellTractorModel;
    private Brand brand;
    private Model selectedModel;
    @Inject
    ModelRepository modelRepository;
    private ImageView ivBrand, ivModel;
    private TextView tvBrand, tvModel;
    private LinearLayout llModel;
    /**
     * Id of the model returned by ModelSelectionActivity; it stays 0 until a result arrives, and
     * openNextStep treats 0 as no selection.
     */
    int model_id = 0;
    /**
     * Tag under which the models request is queued in AppController, so it can be told apart in
     * the shared Volley queue.
     */
    private static final String GET_MODELS = "getModels";
    private SharedPreferenceUtils pref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rent_tractor_model);
        init();
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Keeps the soft keyboard closed even though the model field takes focus below; the field
        // opens a picker on click instead of taking typed input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        toolbarTitle.setText(getString(R.string.rentTractor));

        // brand stays null when the intent has no extras; getModels and initList both read
        // brand.getId().
        if (getIntent().getExtras() != null) {
            brand = getIntent().getExtras().getParcelable("brand");
        }

        iconColorChange();

        // Offline, no request is sent and noInternetConnection reports it in vParent; the grid
        // still draws from whatever the repository returns in initList.
        if (Constants.isConnectionAvailable(RentTractorModel.this)) {
            getModels();
        } else {
            noInternetConnection(vParent);
        }

        etSellTractorModel.requestFocus();

        etSellTractorModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MODEL_SELECTION_REQ ties this launch to the check in onActivityResult; the current
                // brand is passed so the picker can list its models.
                final Intent intent = new Intent(RentTractorModel.this, ModelSelectionActivity.class);
                intent.putExtra("selectedBrand", brand);
                startActivityForResult(intent, ModelSelectionActivity.MODEL_SELECTION_REQ);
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
        int id = item.getItemId();

        if (id == R.id.menu_close) {
            // Quitting goes through a confirmation dialog, and only its Yes button clears the
            // saved rent choices.
            showAlerDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showAlerDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(RentTractorModel.this);
        builder.setMessage(this.getResources().getString(R.string.are_you_sure_you_want_quit));
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The dialog is dismissed first, then quitRentFlow clears the saved ids,
                        // starts MainActivity and finishes this activity.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with other request codes or a cancelled pick are ignored; a null selectedModel
        // leaves the field and model_id unchanged.
        if (requestCode == ModelSelectionActivity.MODEL_SELECTION_REQ && resultCode == RESULT_OK) {
            selectedModel = data.getParcelableExtra("selectedModel");
            if (selectedModel != null) {
                etSellTractorModel.setText(selectedModel.getName());
                model_id = selectedModel.getId();
                // Saving and navigating happen together, so a pick from the list screen moves
                // straight on to the year step.
                openNextStep(model_id);
            }

        }
    }



    @Override
    public void onStart() {
        super.onStart();
        // Recreated on every start; the observer registered by initList reads from this instance.
        modelRepository = new ModelRepository(getApplicationContext());
        initList();
    }

    private void iconColorChange() {

        ivBrand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.brand_red));
        ivModel.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.model_red));

        // ContextCompat.getColor is used from API 23 up, and the older Resources.getColor call
        // covers earlier versions.
        if (Build.VERSION.SDK_INT >= 23) {
            tvBrand.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvModel.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tvBrand.setTextColor(getResources().getColor(R.color.red));
            tvModel.setTextColor(getResources().getColor(R.color.red));
        }

    }

    private void getModels() {
        try {

            // GET of the brand's model list; the URL ends with the numeric brand id, e.g.
            // AppConfig.URL + "new-tractor/brand/model/7" for brand id 7.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, AppConfig.URL + "new-tractor/brand/model/" + brand.getId(), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The JSON is parsed into ModelResp, whose nested getData().getData() holds
                    // the model list; only a non-null list is written to the repository, which
                    // then feeds the LiveData observed in initList.
                    final ModelResp modelResp = new Gson().fromJson(response.toString(), ModelResp.class);
                    if (modelResp.getData().getData() != null) {
                        modelRepository.insertAll(modelResp.getData().getData());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(RentTractorModel.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request sends JSON content headers plus the stored "TOKEN_ID" value as
                    // Authorization, which falls back to an empty string when nothing is stored.
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", SharedPreferenceUtils.getInstance(RentTractorModel.this).getStringValue("TOKEN_ID", ""));
                    return headers;
                }
            };
            // Caching is turned off so each call asks the server for the current list.
            jsonObjectRequest.setShouldCache(false);

            AppController.getInstance().addToRequestQueue(jsonObjectRequest, GET_MODELS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        vParent = findViewById(R.id.parent);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        // pref is read by initList to highlight the saved model and written by the click handlers
        // and openNextStep.
        pref = new SharedPreferenceUtils(this);

        ivBrand = findViewById(R.id.iv_brand);
        tvBrand = findViewById(R.id.tv_brand);

        ivModel = findViewById(R.id.iv_model);
        tvModel = findViewById(R.id.tv_model);

        llModel = findViewById(R.id.llModel);

        etSellTractorModel = findViewById(R.id.et_sell_tractor_model);


    }

    private void initList() {
        // Observes the stored models for the current brand; onChanged runs on the main thread each
        // time the list changes, and the whole grid is rebuilt then.
        modelRepository.getModels(brand.getId()).observe(RentTractorModel.this, new Observer<List<Model>>() {
            @Override
            public void onChanged(@Nullable final List<Model> models) {
                Log.e(TAG, "onChanged: " + models.toString());
                try {
                    // Clearing first keeps repeated onChanged calls from stacking duplicate rows.
                    llModel.removeAllViews();
                    // Models are laid out two per row
                    for (int index = 0; index < models.size(); index = index + 2) {
                        LinearLayout tl = new LinearLayout(RentTractorModel.this);
                        // A weight sum of 2 splits each row into two equal halves for the
                        // model_row cells.
                        tl.setWeightSum(2);
                        tl.setOrientation(LinearLayout.HORIZONTAL);
                        for (int inner = 0; inner <= 1; inner++) {
                            int position = index + inner;

                            // With 5 models the outer loop visits index 0, 2 and 4; in the last
                            // row position 5 breaks the inner loop, so that row holds a single
                            // cell.
                            if (position >= models.size()) {
                                break;
                            }

                            View row = getLayoutInflater().inflate(R.layout.model_row, tl, false);
                            final Model model = models.get(position);
                            final TextView tvModelName = row.findViewById(R.id.tvModelName);
                            final LinearLayout llItem = row.findViewById(R.id.ll);
                            tvModelName.setText(model.getName());

                            // The saved id is a string, so the model's int id is converted before
                            // the case-insensitive compare; only the matching cell gets the red
                            // background.
                            if (!pref.getRentModelId().isEmpty()) {
                                if (pref.getRentModelId().equalsIgnoreCase(String.valueOf(model.getId()))) {
                                    llItem.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                                }
                            }


                            // A tap saves this model id, redraws the grid so the highlight follows
                            // the saved id, and goes on to the year step.
                            row.setOnClickListener(v -> {
                                etSellTractorModel.setText(model.getName());
                                llItem.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                                pref.setRentModelId(String.valueOf(model.getId()));
                                initList();
                                openNextStep(model.getId());
                            });

                            tl.addView(row);
                        }
                        llModel.addView(tl);

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    private void openNextStep(int id) {
        // 0 is the default model_id, so nothing happens until a real id is given; the id is saved
        // again here so both entry paths leave the same stored value.
        if (id != 0) {
            pref.setRentModelId(String.valueOf(id));
            Intent intent = new Intent(RentTractorModel.this, RentTractorYear.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing RentTractorYear in the task and drops
            // activities above it instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void quitRentFlow()
    {
        // Each saved id is removed only when present, clearing the rent brand and model choice
        // before leaving the flow.
        if (!pref.getRentModelId().isEmpty()) {
            pref.removeKey("RENTMODELID");
        }
        if (!pref.getRentBrandId().isEmpty()) {
            pref.removeKey("RENTBRANDID");
        }
        Intent intent = new Intent(RentTractorModel.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // MainActivity receives "Check" = "1" together with the clear-top flags, which bring back
        // an existing MainActivity and close the screens above it.
        intent.putExtra("Check", "1");
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Once Back has run, the saved model id is cleared, so returning to this screen later
        // shows no highlighted model.
        if (!pref.getRentModelId().isEmpty()) {
            pref.removeKey("RENTMODELID");
        }
    }
}
