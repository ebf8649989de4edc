/*
 * Shows one rental tractor's details, fetched from the server by id. onCreate injects the user
 * fields and takes the id from an extra or a view-link path. It then binds the views and toolbar
 * and posts a JSON request. The request's listener fills the text fields, loads images with Glide,
 * sends an analytics screen view and builds a two-column grid of implements. The id, view
 * references and tracker are shared state set before the request is queued, so the listener can
 * use them, and onDestroy cancels queued requests by tag.
 */
package com.beldatro.rent;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.BaseActivity;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.model.User;
import com.beldatro.user.UserSessionManager;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentTractorDetails extends BaseActivity {
	
	/**
	 * Used both as the log tag and as the prefix of the analytics screen name.
	 */
	private static final String TAG = RentTractorDetails.class.getSimpleName();
	private LinearLayout llProgress;
	/**
	 * Tag the details request is queued under; onDestroy cancels every request under this tag and
	 * under the favorites tag below.
	 */
	String tag_getRentTrDetails_req = "getRentTrDetails";
	String tag_changeFavoritesStatus_req = "changeFavoritesStatus";
	private TextView tvHP, tvTractorName, tvDrive, tvCity, tvOwnerName;
	private ImageView ivBrandImage, ivImage, ivShare;
	/**
	 * Stays 0 when neither the extras nor a view link supplies an id, and 0 is then sent as
	 * rent_tractor_id.
	 */
	private int tractorId;
	private SharedPreferenceUtils pref;
	private LinearLayout llImpsList;
	private int userId = 0;
	private View vParent;
	private Tracker mTracker;

    @Inject
    UserSessionManager session;

    @Inject
    User user;

    /**
     * Injection runs before super.onCreate and before user.getId() is read. readDeepLinkData runs
     * after readData, so an id in a view link replaces one from the extras.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        ((AppController) getApplicationContext())
                .getAppComponent()
                .inject(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rent_tractor_details);
		
		readData(getIntent().getExtras());
		readDeepLinkData();
		
		mTracker = ((AppController) getApplication()).getDefaultTracker();

		userId = user.getId();

		// Views must be bound before the request starts, since getRentTrDetails shows llProgress
		// at once and the no-connection path needs vParent.
		findViewById();
		initToolbar();
		
		// Without a connection no request is queued; only the parent view is handed to
		// noInternetConnection.
		if(Utils.isConnectionAvailable(RentTractorDetails.this)){
			getRentTrDetails();
		}
		else
			noInternetConnection(vParent);
	}
	
	private void initToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		// The back arrow calls onBackPressed, so it acts like the system back button.
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		toolbar.setTitleTextColor(getResources().getColor(R.color.navy_blue));
		toolbar.setTitle(getString(R.string.rent_tractor));
	}
	
	
	/**
	 * getInt returns 0 when the key is absent, leaving tractorId at 0.
	 */
	private void readData(Bundle bundle) {
		if(bundle != null){
			tractorId = bundle.getInt("tractorId");
		}
	}
	
	/**
	 * Acts only on ACTION_VIEW intents. The second-to-last path segment is Base64-decoded to UTF-8
	 * text and parsed as the id: a path "/a/X/b" splits into "", "a", "X", "b", so X is used. Any
	 * failure, such as a short path, bad Base64 or non-numeric text, is printed and the earlier id
	 * kept.
	 */
	private void readDeepLinkData() {
		if (getIntent().getAction() != null) {
			if (getIntent().getAction().equals(Intent.ACTION_VIEW)) {		// from link
				try {
					String[] arr = getIntent().getData().getPath().split("/");
					byte[] bytes = Base64.decode(arr[arr.length - 2], Base64.DEFAULT);
					tractorId = Integer.parseInt(new String(bytes, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Method to fetch Rent Tractor details from server
	 */
	private void getRentTrDetails() {
		
		SharedPreferenceUtils.getInstance(this).getStringValue("brandBaseURL", "");
		// Stays visible until a response or error arrives; both listeners hide it.
		llProgress.setVisibility(View.VISIBLE);

		JSONObject object = new JSONObject();
		try {
			object.put("rent_tractor_id", tractorId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Requests added with this tag are cancelled in onDestroy, so a response after the
		// screen is destroyed is dropped.
		JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST,
				AppConfig.URL + "tractor/rent", object, new Response.Listener<JSONObject>() {

			// Listener fields set while parsing; the share click reads trName when tapped, not
			// when the listener is built.
			public String trImage;
			public String trName;
			public int trId = tractorId;

			@Override
			public void onResponse(JSONObject response) {
				
				Log.d(TAG, "Response: " + response.toString());
				llProgress.setVisibility(View.GONE);

				try {
					
					JSONObject responseObject = new JSONObject(response.toString());
					// A missing or non-boolean "error" throws into the outer catch, so nothing is
					// filled in.
					boolean error = responseObject.getBoolean("error");

					if (error == false) {			// got data fetched successfully
						JSONObject data = responseObject.getJSONObject("data");
						// others holds the base paths prefixed to every image file name below; a
						// missing "others" object aborts parsing of the whole response.
						JSONObject others = responseObject.getJSONObject("others");
						JSONObject tempObj;
						
						
						// Show details in fields
						if(!data.isNull("exact_hp") && data.has("exact_hp")){
							tvHP.setText(data.getString("exact_hp"));
						}
						
						if(!data.isNull("drive") && data.has("drive")){

							JSONObject driveObj = data.getJSONObject("drive");
							tvDrive.setText(driveObj.getString("drive_name"));
						}

						// The name, brand image, share button, owner name, city and analytics hit
						// are set only when rent_tractor_brand is present; the name also needs
						// tractor_model.
						if(!data.isNull("rent_tractor_brand") && data.has("rent_tractor_brand")){
							if(!data.isNull("tractor_model") && data.has("tractor_model")){
								JSONObject rentTrBrandObj = data.getJSONObject("rent_tractor_brand");
								JSONObject trModelObj = data.getJSONObject("tractor_model");

								// The name is brand and model joined by a space; brand "X" and
								// model "Y" give "X Y".
								tvTractorName.setText(rentTrBrandObj.getString("brand_name").concat(" "+trModelObj.getString("tractor_model_name")));
								trName = rentTrBrandObj.getString("brand_name").concat(" "+trModelObj.getString("tractor_model_name"));
								if(!rentTrBrandObj.isNull("brand_image") && rentTrBrandObj.has("brand_image"))
									Glide.with(getApplicationContext()).load(Utils.decodeURL(others.getString("brandImagePath")+rentTrBrandObj.getString("brand_image"))).placeholder(R.mipmap.ic_launcher).into(ivBrandImage);
								
							}
							
							// Shares plain text with the name as subject; an
							// ActivityNotFoundException from starting the chooser is swallowed.
							ivShare.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try {
										Intent sendIntent = new Intent();
										sendIntent.setAction(Intent.ACTION_SEND);
										sendIntent.setType("text/plain");
										sendIntent .putExtra(Intent.EXTRA_SUBJECT, trName);
										sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.i_was_viewing)+" "+ getResources().getString(R.string.rent)+" \""+trName+"\" "+ getResources().getString(R.string.on_KhetiGaadi_App_and_I));  
										startActivity(Intent.createChooser(sendIntent, "Select an action"));
									} catch (ActivityNotFoundException ex) {
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							
							if(!data.isNull("user") && data.has("user")){
								Log.i(TAG, "Setting screen name: " + TAG);
								tempObj = data.getJSONObject("user");
								// Sends the screen view with the owner's name appended to TAG; a
								// missing first or last name is sent as empty text.
								mTracker.setScreenName(TAG + " " + tempObj.optString("first_name") + " " + tempObj.optString("last_name"));
								mTracker.send(new HitBuilders.ScreenViewBuilder().build());

								
								// The owner name is shown only if first and last name are both
								// present and non-null; otherwise the field is left unchanged.
								if(!tempObj.isNull("first_name") && tempObj.has("first_name") && !tempObj.isNull("last_name") && tempObj.has("last_name"))
									tvOwnerName.setText(tempObj.getString("first_name").concat(" "+tempObj.getString("last_name")));
								
								if(!tempObj.isNull("city") && tempObj.has("city")){
									JSONObject city = tempObj.getJSONObject("city");
									tvCity.setText(city.getString("city_name"));
								}
								
							}
							
						}
						
						// The main image URL is newTractorImagePath plus tractor_image_name,
						// passed through Utils.decodeURL before loading.
						if(!data.isNull("rent_tractor_table") && data.has("rent_tractor_table")){
							
							JSONObject tableObj = data.getJSONObject("rent_tractor_table");
							if(!tableObj.isNull("tractor_image") && tableObj.has("tractor_image")){
								JSONObject tractorImage = tableObj.getJSONObject("tractor_image");
								trImage = others.getString("newTractorImagePath")+tractorImage.getString("tractor_image_name");
								Glide.with(getApplicationContext()).load(Utils.decodeURL(trImage)).placeholder(R.mipmap.ic_launcher).into(ivImage);
							}
						}//implements
						// Unlike the other keys, a null value here throws in getJSONArray and is
						// handled by the inner catch.
						if(data.has("rent_tractor_implements")){
							try {
								JSONArray array = data.getJSONArray("rent_tractor_implements");
								
								// Builds rows of two. With 5 implements, i takes 0, 2 and 4, so
								// the rows get items 0-1, 2-3 and 4; the last row breaks at j = 1
								// because 5 is not below 5.
								for (int i = 0; i < array.length(); i=i+2) {
									
									LinearLayout row = new LinearLayout(RentTractorDetails.this);
									row.setWeightSum(2);
									row.setOrientation(LinearLayout.HORIZONTAL);
									
									for (int j = 0; j <= 1; j++) {
										
										if(i+j < array.length()) {
											// Inflated with llImpsList as parent but not attached,
											// so its layout params come from that parent while the
											// view itself goes into the row.
											View childView = getLayoutInflater().inflate(R.layout.implement_row, llImpsList, false);
											
											JSONObject implObj = array.getJSONObject(i+j);
											TextView tvRate = childView.findViewById(R.id.tvRate);
											// The rate text is rate and unit name joined by a
											// slash; "500" and "acre" give "500/acre".
											tvRate.setText(implObj.getString("rate").concat("/"+implObj.getJSONObject("unit").getString("unit_name")));
											
											TextView impName = childView.findViewById(R.id.tvImpName);
											JSONObject impTypeObj = implObj.getJSONObject("implement_type");
											impName.setText(impTypeObj.getString("implement_type_name"));
											
											ImageView imageIcon = childView.findViewById(R.id.image);
											others.getString("implementTypeImagePath");
											Glide.with(getApplicationContext()).load(Utils.decodeURL(others.getString("implementTypeImagePath")+impTypeObj.getString("image"))).placeholder(R.mipmap.ic_launcher).into(imageIcon);
											
											row.addView(childView);
										}
										else {
											break;
										}
									}
									// Rows are appended to whatever llImpsList already holds;
									// nothing clears it first.
									llImpsList.addView(row);
									
								}
								 
							} catch (JSONException e) {
								// Rows added before the bad entry stay on screen, and the
								// remaining entries are skipped.
								e.printStackTrace();
								llProgress.setVisibility(View.GONE);
							}
						}
						
						llProgress.setVisibility(View.GONE);
					}
					else {		// got some error
						// Server errors come as an array of messages, and each one is shown as its
						// own long toast.
						JSONArray message = responseObject.getJSONArray("message");
						
						for (int i = 0; i < message.length(); i++) {
							Toast.makeText(RentTractorDetails.this, message.getString(i), Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On any network or server error the screen closes and a short retry toast is
				// shown.
				Log.e(TAG, "response Error: " + error.getMessage());
				llProgress.setVisibility(View.GONE);
				finish();
				Toast.makeText(RentTractorDetails.this, getString(R.string.please_try_after_some_time), Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Accept", "application/json");
				headers.put("Authorization", SharedPreferenceUtils.getInstance(RentTractorDetails.this).getStringValue("TOKEN_ID", ""));
				return headers;
			}
		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, tag_getRentTrDetails_req);

	}


	/**
	 * Binds every view the listener writes to, so it must run after setContentView.
	 */
	private void findViewById() {
		vParent = findViewById(R.id.parent);
		ivShare = findViewById(R.id.ivShare);
		tvTractorName = findViewById(R.id.tvTractorName);
		ivBrandImage = findViewById(R.id.brandImage);
		ivImage = findViewById(R.id.ivImage);
		tvDrive = findViewById(R.id.tvDrive);
		tvHP = findViewById(R.id.tvHP);
		tvOwnerName = findViewById(R.id.tvOwnerName);
		tvCity = findViewById(R.id.tvCity);
		llProgress = findViewById(R.id.llProgress);
		llImpsList = findViewById(R.id.llImpsList);
		pref = new SharedPreferenceUtils(this);
	}

	/**
	 * Cancel all volley requests, when activity is destroyed; a reply that comes while it is
	 * stopped still fills the screen
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (AppController.getInstance().getRequestQueue() != null) {
			AppController.getInstance().getRequestQueue().cancelAll(tag_getRentTrDetails_req);
			AppController.getInstance().getRequestQueue().cancelAll(tag_changeFavoritesStatus_req);
		}
	}
	
}
