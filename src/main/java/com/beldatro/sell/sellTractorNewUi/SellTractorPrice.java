/*
 * Final step of a tractor sale listing: it collects the registration number, expected price and an
 * optional description, then submits the listing in two requests in a fixed order. Earlier steps
 * leave the brand, model, year, month, hours and six Base64 images in SharedPreferenceUtils, and
 * the document and condition values in the launching intent. onCreate decodes the images and
 * iconColorChange reads the extras before any submit can happen. saveSellTractorData posts the
 * JSON listing, and only when the server answers with a used_tractor_id does
 * uploadSellTractorImage send the six images as multipart data. A successful upload, or a
 * confirmed quit from the close menu, removes the stored draft keys and reopens MainActivity with
 * the task cleared.
 */
package com.beldatro.sell.sellTractorNewUi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.BaseActivity;
import com.beldatro.Constants;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.VolleyMultipartRequest;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellTractorPrice extends BaseActivity {

    private static final String TAG = SellTractorPrice.class.getSimpleName();
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private SharedPreferenceUtils pref;
    private View vParent;
    private ImageView ivBrand, ivModel, ivImage, ivYear, ivMonth, ivHours, ivDocument, ivCondition, ivPrice;
    private TextView tvBrand, tvModel, tvImage, tvYear, tvMonth, tvHours, tvDocument, tvCondition,
            tvPrice;
    private HorizontalScrollView scrollView;
    private EditText etRegistrationNo, etExpectedPrice, etAboutUs;
    private CardView cvUpdateSellTractor;
    /**
     * Raw image bytes decoded in onCreate from the six stored Base64 strings. getByteData sends
     * them in order 1 to 6 as the right, left, front side, back side, front tyre and back tyre
     * images.
     */
    private byte[] decodedString1, decodedString2, decodedString3, decodedString4, decodedString5,
            decodedString6;
    /**
     * Assigned only inside uploadSellTractorImage. The upload success listener reads it, so it
     * stays null until the first upload is queued.
     */
    private RequestQueue rQueue;
    /**
     * The tag identifies the listing POST in the shared queue. The five value fields start as
     * empty strings and are overwritten from intent extras in iconColorChange; an absent extra
     * leaves a field null.
     */
    private String tagSaveSellTractorData="saveSellTractorData",noc="",rc="",owner="",engine_condition="",tyre_condition="";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sell_tractor_price);

        // init has to run first, because setSupportActionBar, iconColorChange and the listeners
        // below all use the views it looks up.
        init();
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Keeps the soft keyboard closed when the screen opens, even though it has text fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        toolbarTitle.setText(getString(R.string.sellTractor));
        iconColorChange();
        // Posting the scroll waits until the step bar has been laid out, so fullScroll has a
        // measured width to move to the right end of.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });

        //Decoding the stored Base64 images
        decodedString1 = Base64.decode(pref.getImage1(), Base64.DEFAULT);
        // The decode runs on every onCreate, so a recreated activity rebuilds all six byte arrays
        // from the same stored strings.
        decodedString2 = Base64.decode(pref.getImage2(), Base64.DEFAULT);
        decodedString3 = Base64.decode(pref.getImage3(), Base64.DEFAULT);
        decodedString4 = Base64.decode(pref.getImage4(), Base64.DEFAULT);
        decodedString5 = Base64.decode(pref.getImage5(), Base64.DEFAULT);
        decodedString6 = Base64.decode(pref.getImage6(), Base64.DEFAULT);

        cvUpdateSellTractor.setOnClickListener(view -> {
            // Only the registration number and expected price are required, and the about-us text
            // may be empty. Whitespace counts as filled, so a price of " " passes here and then
            // fails in parseInt inside saveSellTractorData.
            if (!etRegistrationNo.getText().toString().isEmpty() &&
                    !etExpectedPrice.getText().toString().isEmpty()) {
                // The connection check comes before any request is built. With no network, nothing
                // is sent and the stored draft is left untouched.
                if (Constants.isConnectionAvailable(this)) {
                    saveSellTractorData();
                } else {
                    noInternetConnection(vParent);
                }
            } else {
                Toast.makeText(this, "Please select fields!!!", Toast.LENGTH_SHORT).show();
            }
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
        int id = item.getItemId();

        switch (id) {
            // The close item asks for confirmation before discarding the draft. Returning true
            // marks the event as handled so the superclass does not see it.
            case R.id.menu_close:

                showAlerDialog();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);

        pref = new SharedPreferenceUtils(this);
        vParent = findViewById(R.id.parent);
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
        ivPrice = findViewById(R.id.iv_price);
        tvPrice = findViewById(R.id.tv_price);

        scrollView = findViewById(R.id.sscroll);

        etRegistrationNo = findViewById(R.id.et_registration_no);
        etExpectedPrice = findViewById(R.id.et_expected_price);
        etAboutUs = findViewById(R.id.et_about_us);
        cvUpdateSellTractor = findViewById(R.id.cv_update_sell_tractor);
    }

    /**
     * Marks all nine step icons and labels red. It also loads the document and condition extras,
     * so they are read once per onCreate, after the views exist.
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
        ivPrice.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.price_red));

        // Resources.getColor(int) is the only option before API 23. ContextCompat.getColor is used
        // from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvBrand.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvModel.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvImage.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvYear.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvMonth.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvHours.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvDocument.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvCondition.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvPrice.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tvBrand.setTextColor(getResources().getColor(R.color.red));
            tvModel.setTextColor(getResources().getColor(R.color.red));
            tvImage.setTextColor(getResources().getColor(R.color.red));
            tvYear.setTextColor(getResources().getColor(R.color.red));
            tvMonth.setTextColor(getResources().getColor(R.color.red));
            tvHours.setTextColor(getResources().getColor(R.color.red));
            tvDocument.setTextColor(getResources().getColor(R.color.red));
            tvCondition.setTextColor(getResources().getColor(R.color.red));
            tvPrice.setTextColor(getResources().getColor(R.color.red));
        }

        //Reading values passed from the previous step
        if (getIntent().getExtras() != null) {
           // getStringExtra returns null for a missing key even when other extras exist, and a
           // null here later makes parseInt throw when the listing is saved.
           noc = getIntent().getStringExtra("noc");
            rc = getIntent().getStringExtra("rc");
            owner = getIntent().getStringExtra("owner");
            engine_condition = getIntent().getStringExtra("engine_condition");
            tyre_condition = getIntent().getStringExtra("tyre_condition");

        }
    }

    /**
     * Builds the listing JSON from stored preferences, intent extras and the form, then posts it.
     * The progress dialog shown here stays open across both requests. It is closed by this
     * method's failure paths or by the upload callbacks.
     */
    private void saveSellTractorData() {
        showProgressDialog(getString(R.string.please_wait));
        try {
            JSONObject brand = new JSONObject();
            // A stored brand or model id that is empty or not numeric throws
            // NumberFormatException. The outer catch then closes the dialog and shows the generic
            // error, and no request is sent.
            brand.put("brand_id", Integer.parseInt(pref.getSellBrandId()));

            JSONObject tractorModel = new JSONObject();
            tractorModel.put("tractor_model_id", Integer.parseInt(pref.getSellModelId()));


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("brand", brand);
            jsonObject.put("tractor_model", tractorModel);
            jsonObject.put("tractor_year", pref.getSellYear());
            jsonObject.put("tractor_month", pref.getMonth());
            // The price has to parse as a plain int. "12 000" throws, and so does 3000000000,
            // which is larger than Integer.MAX_VALUE, so both end in the outer catch.
            jsonObject.put("tractor_price", Integer.parseInt(etExpectedPrice.getText().toString()));
            jsonObject.put("rto_no", etRegistrationNo.getText().toString());
            jsonObject.put("hours", pref.getHour());
            // rc and noc are sent as integers, so their extras must be numeric strings. A null
            // value from a missing extra throws here as well.
            jsonObject.put("tractor_rc_doc",Integer.parseInt(rc) );
            jsonObject.put("noc",  Integer.parseInt(noc));
            jsonObject.put("tractor_owner", owner);
            jsonObject.put("engine_condition", engine_condition);
            jsonObject.put("tyre_condition", tyre_condition);
            jsonObject.put("about_us", etAboutUs.getText().toString());


            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, AppConfig.URL + "tractor/old/insert", jsonObject,
                    response -> {
                        Log.e(TAG, "onResponse: " + response.toString());
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            // An error flag of false hands off to the image upload using the
                            // returned id. The progress dialog is deliberately not dismissed on
                            // this path.
                            if (!jObj.getBoolean("error")) {
                                JSONObject jsonObjectData = jObj.getJSONObject("data");
                                int usedTractorId = jsonObjectData.getInt("used_tractor_id");
                               uploadSellTractorImage(usedTractorId);
                            } else {
                                // On a reported error, each string in the message array is shown
                                // as its own long toast before the dialog closes.
                                JSONArray jsonArray = jObj.getJSONArray("message");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Toast.makeText(this, jsonArray.getString(i), Toast.LENGTH_LONG).show();
                                }
                                dismissProgressDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                        }
                    }, error -> {
                error.printStackTrace();
                dismissProgressDialog();
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                            params.put("Content-Type", "application/json; charset=utf-8");
                    params.put("Accept", "application/json");
                    params.put("Authorization", SharedPreferenceUtils.getInstance(SellTractorPrice.this).getStringValue("TOKEN_ID", ""));
                    return params;
                }
            };

            // Disabling the cache makes each submit reach the server instead of returning a stored
            // reply.
            objectRequest.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(objectRequest, tagSaveSellTractorData);
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the six decoded images for the listing with the given id as a multipart POST. It runs
     * only after the listing POST succeeds.
     */
    private void uploadSellTractorImage(final int usedtractorId) {

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                AppConfig.URL+"tractor/old/upload/images",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        Log.d("ressssssoo", new String(response.data));
                        // Clears the cache of the shared application queue, not just entries for
                        // this upload.
                        rQueue.getCache().clear();
                        try {
                            JSONObject jObj = new JSONObject(new String(response.data));
                            // The server's success messages are toasted too, before the draft is
                            // removed.
                            if (!jObj.getBoolean("error")) {
                                JSONArray jsonArray = jObj.getJSONArray("message");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Toast.makeText(SellTractorPrice.this, jsonArray.getString(i), Toast.LENGTH_LONG).show();
                                }
                                // These are the same eleven keys quitSellFlow removes, so a
                                // finished sale leaves no draft behind for the next one.
                                pref.removeKey("SELLBRANDID");
                                pref.removeKey("SELLMODELID");
                                pref.removeKey("IMAGEONE");
                                pref.removeKey("IMAGETWO");
                                pref.removeKey("IMAGETHREE");
                                pref.removeKey("IMAGEFOUR");
                                pref.removeKey("IMAGEFIVE");
                                pref.removeKey("IMAGESIX");
                                pref.removeKey("SELLYEAR");
                                pref.removeKey("MONTH");
                                pref.removeKey("HOUR");

                                dismissProgressDialog();
                                Intent intent = new Intent(SellTractorPrice.this, MainActivity.class);
                                // Together these flags make MainActivity the root of a new task,
                                // so back cannot return to any sell step.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                JSONArray jsonArray = jObj.getJSONArray("message");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Toast.makeText(SellTractorPrice.this, jsonArray.getString(i), Toast.LENGTH_LONG).show();
                                }
                                dismissProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The listing id travels as a plain text form field next to the image parts.
                params.put("used_tractor_id",String.valueOf(usedtractorId));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", SharedPreferenceUtils.getInstance(SellTractorPrice.this).getStringValue("TOKEN_ID", ""));
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();

                // All six parts share one file name made from the current time in milliseconds,
                // for example 12345.png. Only the part keys distinguish them.
                long imagename = System.currentTimeMillis();
                params.put("right_image", new DataPart(imagename + ".png", decodedString1));
                params.put("left_image", new DataPart(imagename + ".png", decodedString2));
                params.put("front_side_image", new DataPart(imagename + ".png", decodedString3));
                params.put("back_side_image", new DataPart(imagename + ".png", decodedString4));
                params.put("front_tyre_image", new DataPart(imagename + ".png", decodedString5));
                params.put("back_tyre_image", new DataPart(imagename + ".png", decodedString6));
                return params;
            }
        };
        // Volley adds timeout times multiplier to the timeout after each failure. With a 200000 ms
        // first timeout and one retry, the second attempt waits up to 400000 ms.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                200000,
                1,
                1.0f));
        // rQueue must be assigned before the request is queued, because the success callback
        // clears this same queue's cache. It is the app's shared queue, not a new one per upload.
        rQueue = AppController.getInstance().getRequestQueue();
        rQueue.add(multipartRequest);
    }

    @Override
    public void onBackPressed() {
        // Unlike the close menu, back leaves every stored draft key in place, so the previous step
        // still shows its values.
        super.onBackPressed();
    }

    /**
     * Discards the draft and returns to MainActivity. Each key is removed only if its getter
     * reports a non-empty value, which assumes those getters never return null.
     */
    private void quitSellFlow() {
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

        Intent intent = new Intent(this, MainActivity.class);
        // Same flags as after a successful upload, so the sell flow is cleared from the back
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK); startActivity(intent);
        finish();
    }
    /**
     * Confirming quit discards the draft through quitSellFlow. Choosing No or cancelling leaves
     * everything stored.
     */
    private void showAlerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SellTractorPrice.this);
        builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_quit));
        // Tapping outside or pressing back dismisses the dialog like choosing No.
        builder.setCancelable(true);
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
