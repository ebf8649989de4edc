/*
 * Lets the seller pick a model for the brand chosen on the previous step, either from a two-column
 * grid or from the model picker screen. onCreate reads the brand and starts a network fetch of its
 * models when online. The fetched models are written to ModelRepository. onStart subscribes to the
 * stored list, and each change rebuilds the grid. getModels runs before onStart creates
 * modelRepository, but its response listener only touches the repository when Volley delivers the
 * reply later on the main thread. Either way of picking saves the id through openNextStep and
 * opens SellTractorImages.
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

import org.json.JSONObject;

/**
 * Second sell-tractor step: the seller picks a model of the brand chosen before, from the grid or
 * from the model picker. The choice is stored under SELLMODELID and the flow moves on to
 * SellTractorImages.
 */
public class SellTractorModel extends BaseActivity {
    private static final String TAG = SellTractorModel.class.getSimpleName();
    /**
     * Tag under which the model request is added to AppController's request queue.
     */
    private static final String GET_MODELS = "getModels";
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private LinearLayoutCompat vParent;
    private EditText etSellTractorModel;
    /**
     * Brand handed over by the previous step; the request URL and the stored-model query both read
     * its id, so it has to be present.
     */
    private Brand brand;
    /**
     * Set only from the picker's result; grid taps use the tapped row's model directly.
     */
    private Model selectedModel;
    /**
     * Created anew in each onStart, right before initList subscribes to it.
     */
    private ModelRepository modelRepository;
    private ImageView ivBrand, ivModel;
    private TextView tvBrand, tvModel;
    /**
     * Holds the grid rows; each list change empties it and fills it again.
     */
    private LinearLayout llModel;
    /**
     * Zero means no model chosen yet; openNextStep ignores a model id of 0.
     */
    int model_id = 0;
    /**
     * Keeps the sell-flow choices between screens: SELLMODELID is read to highlight a row and
     * written when a model is picked.
     */
    private SharedPreferenceUtils pref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sell_tractor_model);
        init();
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The model field takes focus below but is tapped to open the picker, not typed into, so
        // the keyboard stays hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        toolbarTitle.setText(getString(R.string.sellTractor));

        // The brand comes from SellTractorBrand under "brand"; the model picker below expects it
        // under "selectedBrand".
        if (getIntent().getExtras() != null) {
            brand = getIntent().getExtras().getParcelable("brand");
        }

        // Colours the brand and model indicators red, marking both steps as reached.
        iconColorChange();

        // Offline, no fetch is made; the grid can still show models already stored for this brand
        // through the observer set up in onStart.
        if (Constants.isConnectionAvailable(this)) {
            getModels();
        } else {
            noInternetConnection(vParent);
        }

        etSellTractorModel.requestFocus();
        // MODEL_SELECTION_REQ must match the check in onActivityResult.
        etSellTractorModel.setOnClickListener(v -> {
            Intent intent = new Intent(SellTractorModel.this, ModelSelectionActivity.class);
            intent.putExtra("selectedBrand", brand);
            startActivityForResult(intent, ModelSelectionActivity.MODEL_SELECTION_REQ);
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
        // The close item asks for confirmation before leaving the whole flow; any other item goes
        // to the default handling.
        if (id == R.id.menu_close) {
            showAlerDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK reply with data to this screen's own request counts; backing out of the
        // picker leaves the current choice as it was.
        if (requestCode == ModelSelectionActivity.MODEL_SELECTION_REQ && resultCode == RESULT_OK && data != null) {
            selectedModel = data.getParcelableExtra("selectedModel");
            if (selectedModel != null) {
                etSellTractorModel.setText(selectedModel.getName());
                // Kept in model_id as well, then handed to openNextStep, which skips an id of 0.
                model_id = selectedModel.getId();
                openNextStep(model_id);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        modelRepository = new ModelRepository(getApplicationContext());
        // Subscribes only after the repository exists, since initList queries it.
        initList();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        pref = new SharedPreferenceUtils(this);
        vParent = findViewById(R.id.view_parent);
        ivBrand = findViewById(R.id.iv_brand);
        tvBrand = findViewById(R.id.tv_brand);
        ivModel = findViewById(R.id.iv_model);
        tvModel = findViewById(R.id.tv_model);
        llModel = findViewById(R.id.llModel);
        etSellTractorModel = findViewById(R.id.et_sell_tractor_model);
    }

    private void iconColorChange() {
        ivBrand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.brand_red));
        ivModel.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.model_red));
        // From API 23 ContextCompat.getColor is used; older devices use the older
        // Resources.getColor(int).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvBrand.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvModel.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tvBrand.setTextColor(getResources().getColor(R.color.red));
            tvModel.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Fetches the models of the brand and stores them locally; the grid observes the stored list.
     */
    private void getModels() {
        try {
            // Asks for the models of one brand, e.g. brand id 5 gives AppConfig.URL +
            // "new-tractor/brand/model/5".
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, AppConfig.URL + "new-tractor/brand/model/" + brand.getId(), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The model list sits two levels down in the reply, under data and then data
                    // again.
                    final ModelResp modelResp = new Gson().fromJson(response.toString(), ModelResp.class);
                    // A null list stores nothing, so the grid keeps whatever was stored before.
                    if (modelResp.getData().getData() != null) {
                        modelRepository.insertAll(modelResp.getData().getData());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only a toast is shown; models already stored still fill the grid.
                    Toast.makeText(SellTractorModel.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Accept", "application/json");
                    // The Authorization header carries the saved TOKEN_ID, or an empty string if
                    // none is saved.
                    headers.put("Authorization", SharedPreferenceUtils.getInstance(SellTractorModel.this).getStringValue("TOKEN_ID", ""));
                    return headers;
                }
            };
            // Caching is off, so every visit asks the server again.
            jsonObjectRequest.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, GET_MODELS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Observes the stored models of the brand and rebuilds the grid, two per row, each time the
     * list changes; the model saved under SELLMODELID is highlighted.
     */
    private void initList() {
        // Tied to this activity as lifecycle owner, so updates reach the grid only while the
        // activity is alive.
        modelRepository.getModels(brand.getId()).observe(SellTractorModel.this, new Observer<List<Model>>() {
            @Override
            public void onChanged(@Nullable final List<Model> models) {
                Log.e(TAG, "onChanged: " + models.toString());
                try {
                    // Old rows are removed first; otherwise every change would add a second copy
                    // of the grid.
                    llModel.removeAllViews();
                    // Each pass builds one row of up to two cells, e.g. 5 models give rows
                    // starting at 0, 2 and 4, and the last row has a single cell.
                    for (int index = 0; index < models.size(); index = index + 2) {
                        LinearLayout tl = new LinearLayout(SellTractorModel.this);
                        tl.setWeightSum(2);
                        tl.setOrientation(LinearLayout.HORIZONTAL);
                        for (int inner = 0; inner <= 1; inner++) {
                            int position = index + inner;
                            // With an odd count, the last row stops after its only model.
                            if (position >= models.size()) {
                                break;
                            }

                            View row = getLayoutInflater().inflate(R.layout.model_row, tl, false);
                            final Model model = models.get(position);
                            final TextView tvModelName = row.findViewById(R.id.tvModelName);
                            final LinearLayout llItem = row.findViewById(R.id.ll);
                            tvModelName.setText(model.getName());

                            // Ids are compared as strings, ignoring case, e.g. a saved "12"
                            // highlights the model whose id is 12.
                            if (!pref.getSellModelId().isEmpty() && pref.getSellModelId().equalsIgnoreCase(String.valueOf(model.getId()))) {
                                llItem.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                            }

                            // A tap highlights and saves the model, rebuilds the grid so the
                            // highlight follows the saved id, then moves on.
                            row.setOnClickListener(v -> {
                                etSellTractorModel.setText(model.getName());
                                llItem.setBackground(getResources().getDrawable(R.drawable.button_selector_red));
                                pref.setSellModelId(String.valueOf(model.getId()));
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

    /**
     * Shared by the grid and the picker path; an id of 0 means nothing was chosen and nothing
     * happens.
     */
    private void openNextStep(int id) {
        if (id != 0) {
            // The picker path does not save the id anywhere else, so it is saved here for both
            // paths.
            pref.setSellModelId(String.valueOf(id));
            Intent intent = new Intent(SellTractorModel.this, SellTractorImages.class);
            // Without NEW_TASK, CLEAR_TASK has no effect: this screen stays below the next one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; the saved model is cleared after it.
        super.onBackPressed();
        // Going back drops the stored model, so the brand step starts over with no model chosen.
        if (!pref.getSellModelId().isEmpty())
            pref.removeKey("SELLMODELID");
    }

    /**
     * Clears the stored brand and model, then returns to MainActivity.
     */
    private void quitSellFlow() {
        // Only the model and brand ids are removed, and each key only if it is set.
        if (!pref.getSellModelId().isEmpty())
            pref.removeKey("SELLMODELID");
        if (!pref.getSellBrandId().isEmpty())
            pref.removeKey("SELLBRANDID");
        Intent intent = new Intent(SellTractorModel.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showAlerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SellTractorModel.this);
        builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_quit));
        // Back or a tap outside closes the dialog, the same as No.
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog is closed before leaving, so it is not shown over the screen that is
                // finishing.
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
