/*
 * Final step of a tractor-rental listing: it takes a working radius and a note, then sends the
 * whole listing to the server in two requests. The brand, model, year, month, hours, implement
 * list and four Base64 photos are read from values stored in SharedPreferenceUtils by earlier
 * screens. A tap on the upload card calls saveRentTractorData, whose insert response supplies the
 * rent_tractor_id that uploadRentTractorImage needs for the multipart photo upload. One progress
 * dialog spans both requests. A successful upload clears the stored draft and opens MainActivity;
 * quitting through the close menu also opens MainActivity after removing the stored values it
 * finds.
 */
package com.beldatro.rent.rentTractorNewUi;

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

public class RentTractorOther extends BaseActivity {

    private Toolbar toolbar;
    private TextView toolbarTitle;

    private SharedPreferenceUtils pref;
    private View vParent;

    /**
     * Step-indicator icons and labels, one pair per wizard step; iconColorChange paints every pair
     * red.
     */
    private ImageView ivOthers, ivBrand, ivModel, ivYear, ivMonth, ivHours, ivImplement, ivImage;
    private TextView tvOthers, tvBrand, tvYear, tvModel, tvMonth, tvHours, tvImplement, tvImage;
    private CardView cvUploadRentTractor;
    private EditText etNote, etWorkingRadius;
    private HorizontalScrollView scrollView;
    /**
     * Decoded bytes of the four stored photos, in the order right, left, front and back.
     * uploadRentTractorImage fills them before the request is queued, and getByteData reads them
     * later when Volley builds the multipart body.
     */
    private byte[] decodedString1;
    private byte[] decodedString2;
    private byte[] decodedString3;
    private byte[] decodedString4;
    /**
     * Shared queue taken from AppController in uploadRentTractorImage. It is assigned before the
     * upload is added, so the upload's success listener can always reach it to clear its cache.
     */
    private RequestQueue rQueue;


    /**
     * Tag under which the insert request is added to the shared AppController queue.
     */
    private String tagSaveRentTractorData = "saveRentTractorData";

    private static final String TAG = RentTractorOther.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rent_tractor_others);

        init();
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Keeps the soft keyboard closed on entry even though the screen has two text fields; it
        // opens only when the user taps one.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        toolbarTitle.setText(getString(R.string.rentTractor));
        hideSoftKeyboard(this);

        iconColorChange();
        // The delay lets the indicator strip be laid out first, so fullScroll has a measured width
        // to scroll across and ends at the rightmost step.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);


        // Only the radius is checked; a blank note is sent as an empty string. When offline, the
        // parent view goes to noInternetConnection and no request is made.
        cvUploadRentTractor.setOnClickListener(view -> {

            if(!etWorkingRadius.getText().toString().isEmpty()) {
                if(!Constants.isConnectionAvailable(RentTractorOther.this)){
                    noInternetConnection(vParent);
                }else {

                    saveRentTractorData();

                }
            }else {
             Toast.makeText(this, "Please select fields!!!", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Binds every view the screen uses; it must run before setSupportActionBar and
     * iconColorChange, which read these fields.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        pref = new SharedPreferenceUtils(this);
        vParent = findViewById(R.id.parent);
        ivBrand = findViewById(R.id.iv_brand);
        tvBrand = findViewById(R.id.tv_brand);
        ivModel = findViewById(R.id.iv_model);
        tvModel = findViewById(R.id.tv_model);
        ivYear = findViewById(R.id.iv_year);
        tvYear = findViewById(R.id.tv_year);
        ivMonth = findViewById(R.id.iv_month);
        tvMonth = findViewById(R.id.tv_month);
        ivHours = findViewById(R.id.iv_hours);
        tvHours = findViewById(R.id.tv_hours);
        ivImplement = findViewById(R.id.iv_new_impl);
        tvImplement = findViewById(R.id.tv_new_impl);
        ivImage = findViewById(R.id.iv_image);
        tvImage = findViewById(R.id.tv_image);
        ivOthers = findViewById(R.id.iv_others);
        tvOthers = findViewById(R.id.tv_others);
        scrollView = findViewById(R.id.sscroll);
        etWorkingRadius = findViewById(R.id.et_working_radius);
        etNote = findViewById(R.id.et_note);
        cvUploadRentTractor = findViewById(R.id.cv_update_rent_tractor);
    }

    /**
     * The SDK check picks ContextCompat.getColor on API 23 and up and the Resources call below
     * that; both branches apply the same red colour to the same eight labels.
     */
    private void iconColorChange() {
        ivBrand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.brand_red));
        ivModel.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.model_red));
        ivYear.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.year_red));
        ivMonth.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.month_red));
        ivHours.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.hours_red));
        ivImplement.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.images_red));
        ivImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.images_red));
        ivOthers.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.price_red));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvBrand.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvModel.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvYear.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvMonth.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvHours.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvImplement.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvImage.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvOthers.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tvBrand.setTextColor(getResources().getColor(R.color.red));
            tvModel.setTextColor(getResources().getColor(R.color.red));
            tvYear.setTextColor(getResources().getColor(R.color.red));
            tvMonth.setTextColor(getResources().getColor(R.color.red));
            tvHours.setTextColor(getResources().getColor(R.color.red));
            tvImplement.setTextColor(getResources().getColor(R.color.red));
            tvImage.setTextColor(getResources().getColor(R.color.red));
            tvOthers.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Builds the insert body from stored draft values plus the two fields on this screen. For
     * example, stored brand id "3", model id "12" and radius text "25" give
     * {"brand":{"brand_id":3},"tractor_model":{"tractor_model_id":12},…,"radious":25,…}. On
     * success the progress dialog stays open, because the photo upload continues under it.
     */
    private void saveRentTractorData() {
        showProgressDialog(getString(R.string.please_wait));
        try {
            JSONObject brand = new JSONObject();
            // Integer.parseInt throws on an empty or non-numeric stored id; the outer catch then
            // closes the progress dialog shown above and says so, and nothing is sent.
            brand.put("brand_id", Integer.parseInt(pref.getRentBrandId()));

            JSONObject model = new JSONObject();
            model.put("tractor_model_id", Integer.parseInt(pref.getRentModelId()));

            // This inner try catches only JSONException; a NumberFormatException from any
            // Integer.parseInt passes out to the outer catch, which handles it the same way.
            try {

                JSONObject jsonObjectMain = new JSONObject();
                jsonObjectMain.put("brand", brand);
                jsonObjectMain.put("tractor_model", model);
                // Year, month and hours are sent as the stored strings, with no conversion to
                // numbers.
                jsonObjectMain.put("tractor_year", pref.getRentYear());
                jsonObjectMain.put("tractor_month", pref.getRentMonth());
                jsonObjectMain.put("hours", pref.getRentHour());
                // The stored implement list must be a JSON array string; if it does not parse, the
                // JSONException is caught below, which closes the dialog and says so, and no
                // request is queued.
                JSONArray jsonArray =new JSONArray(pref.getImplementImageList()) ;
                jsonObjectMain.put("implement_type_list",jsonArray);
                // The click handler only checks that the radius is non-empty, so text that is not
                // a plain integer throws here and is caught by the outer catch.
                jsonObjectMain.put("radious", Integer.parseInt(etWorkingRadius.getText().toString()));
                jsonObjectMain.put("note", etNote.getText().toString());

                // The request body is the object built above, and the success listener receives
                // the reply already parsed as a JSONObject.
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppConfig.URL + "tractor/rent/insert", jsonObjectMain,
                        response -> {
                            Log.e(TAG, "onResponse: " + response.toString());

                            try {
                                // A reply without an "error", "data" or "message" key throws into
                                // the catch below, which closes the dialog without showing any
                                // message.
                                JSONObject jObj = new JSONObject(response.toString());
                                if (!jObj.getBoolean("error")) {

                                    JSONObject jsonObject = jObj.getJSONObject("data");
                                    // The loop over "message" below has an empty body, so a
                                    // success shows no text to the user.
                                    int rentTractorId = jsonObject.getInt("rent_tractor_id");

                                    JSONArray jsonArray1 = jObj.getJSONArray("message");
                                    for (int i = 0; i < jsonArray1.length(); i++) {
                                    }

                                    // The photos go up under the new id; that upload's success
                                    // clears the draft and opens the main screen.
                                    uploadRentTractorImage(rentTractorId);
                                } else {
                                    // On a server-reported error each string in "message" becomes
                                    // its own long toast; the dialog then closes and the stored
                                    // draft is kept, so the user can tap upload again.
                                    JSONArray jsonArray2 = jObj.getJSONArray("message");
                                    for (int i = 0; i < jsonArray2.length(); i++) {
                                        Toast.makeText(this, jsonArray2.getString(i), Toast.LENGTH_LONG).show();
                                    }
                                    dismissProgressDialog();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                dismissProgressDialog();
                            }
                        },
                        error -> {
                            error.printStackTrace();
                            dismissProgressDialog();
                            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                        }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Accept", "application/json");
                        // The stored token is sent unchanged as the Authorization value; with no
                        // stored token the header is an empty string.
                        headers.put("Authorization", SharedPreferenceUtils.getInstance(RentTractorOther.this).getStringValue("TOKEN_ID", ""));
                        return headers;
                    }
                };

                // Adding request to request queue
                jsonObjReq.setShouldCache(false);
                AppController.getInstance().addToRequestQueue(jsonObjReq, tagSaveRentTractorData);
            } catch (JSONException e) {
                e.printStackTrace();
                dismissProgressDialog();
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the four stored Base64 photos as a multipart upload tied to the rent id the insert
     * returned, then clears the draft on success and opens the main screen.
     */
    private void uploadRentTractorImage(int rentTractorId){
        // Base64.decode throws IllegalArgumentException on malformed input. This method runs
        // inside the insert listener's try, so that catch closes the dialog and no upload is sent,
        // although the listing row was already created.
        decodedString1 = Base64.decode(pref.getRentImage1(), Base64.DEFAULT);
        decodedString2 = Base64.decode(pref.getRentImage2(), Base64.DEFAULT);
        decodedString3 = Base64.decode(pref.getRentImage3(), Base64.DEFAULT);
        decodedString4 = Base64.decode(pref.getRentImage4(), Base64.DEFAULT);

        VolleyMultipartRequest sReq = new VolleyMultipartRequest(Request.Method.POST, AppConfig.URL + "tractor/rent/upload/images",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The reply bytes are turned into text with the platform default charset,
                        // both for the log and for parsing below.
                        Log.d("ressssssoo", new String(response.data));
                        // Empties the shared queue's cache after every upload reply, whether it
                        // reports success or an error.
                        rQueue.getCache().clear();
                        try {
                            JSONObject jsonObject = new JSONObject(new String(response.data));
                            if (!jsonObject.getBoolean("error")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("message");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                }

                                // Removes all ten draft keys written by earlier steps, including
                                // the four photos, so a new listing starts empty; the dialog
                                // closes before MainActivity opens.
                                pref.removeKey("RENTBRANDID");
                                pref.removeKey("RENTMODELID");
                                pref.removeKey("RENTYEAR");
                                pref.removeKey("RENTMONTH");
                                pref.removeKey("RENTHOUR");
                                pref.removeKey("IMPLEMENTIMAGELIST");
                                pref.removeKey("RENTIMAGE1");
                                pref.removeKey("RENTIMAGE2");
                                pref.removeKey("RENTIMAGE3");
                                pref.removeKey("RENTIMAGE4");
                                dismissProgressDialog();
                                Intent intent = new Intent(RentTractorOther.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                // Finishing here means Back from MainActivity does not return to
                                // the form that was just sent.
                                finish();
                            } else {
                                // Server-reported error: each message is toasted and the draft is
                                // kept, but the listing row from the insert already exists.
                                JSONArray jsonArray = jsonObject.getJSONArray("message");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Toast.makeText(RentTractorOther.this, jsonArray.getString(i), Toast.LENGTH_LONG).show();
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

                // Volley's own message is null for timeouts and HTTP errors, so a generic one is
                // shown.
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as a text field beside the photos, linking them to the listing row that the
                // insert created.
                params.put("rent_tractor_id", String.valueOf(rentTractorId));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Only the token header is set here; no Content-Type is added for the multipart
                // body.
                headers.put("Authorization", SharedPreferenceUtils.getInstance(RentTractorOther.this).getStringValue("TOKEN_ID", ""));
                return headers;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                // All four parts carry the same file name, one millisecond timestamp plus ".png",
                // so the server can tell them apart only by field name. The timestamp is taken
                // each time this body is built.
                Map<String, DataPart> params = new HashMap<>();
                long imagename = System.currentTimeMillis();
                params.put("right_image", new DataPart(imagename + ".png", decodedString1));
                params.put("left_image", new DataPart(imagename + ".png", decodedString2));
                params.put("front_side_image", new DataPart(imagename + ".png", decodedString3));
                params.put("back_side_image", new DataPart(imagename + ".png", decodedString4));

                return params;
            }
        };
        // First attempt times out after 200000 ms with one retry allowed. With a backoff
        // multiplier of 1.0 Volley doubles the timeout for the retry to 400000 ms, so a stalled
        // upload can take about ten minutes before the error listener runs.
        sReq.setRetryPolicy(new DefaultRetryPolicy(200000, 1, 1.0f));


        // The shared AppController queue is used, so no upload starts threads of its own.
        rQueue = AppController.getInstance().getRequestQueue();

        rQueue.add(sReq);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the close item that onOptionsItemSelected turns into the quit confirmation.
        getMenuInflater().inflate(R.menu.close_button_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the close item is handled here; every other item goes to the superclass. The
        // toolbar's back arrow uses its own listener set in onCreate.
        if (item.getItemId() == R.id.menu_close) {
            showAlerDialog();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    private void showAlerDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(getResources().getString(R.string.are_you_sure_you_want_quit));

        // Being cancelable, the dialog also closes on an outside tap or Back, which acts like No:
        // the screen and stored values stay as they are.
        alertDialogBuilder.setCancelable(true);


        alertDialogBuilder.setPositiveButton("Yes",

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // discard the entered rent data and return to the main screen
                        dialog.cancel();
                        quitRentFlow();
                    }
                });


        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Removes each stored draft value it finds: the implement list when it is non-null, the other
     * five keys when their getters return a non-empty string. It then opens MainActivity and
     * finishes this screen.
     */
    private void quitRentFlow() {


        if(pref.getImplementImageList() != null){
            pref.removeKey("IMPLEMENTIMAGELIST");
        }
        if (!pref.getRentHour().isEmpty()) {
            pref.removeKey("RENTHOUR");

        }
        if (!pref.getRentMonth().isEmpty()) {

            pref.removeKey("RENTMONTH");

        }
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
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();


    }


    /**
     * Reached from both the system Back key and the toolbar arrow; it only closes this screen and
     * leaves every stored draft value in place.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


}
