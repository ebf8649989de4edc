/*
 * Lets a signed-in seller view and edit their profile and dealership details and change their
 * profile photo. On creation it injects the session, binds and wires the form, then fetches the
 * profile with a GET to seller/profile and fills the form from the response. A photo comes from
 * the camera or the gallery, passes through UCrop, and is held as a Bitmap with a flag marking it
 * as changed. Pressing update validates the form and sends a PUT with the fields as JSON; only
 * after that succeeds is the photo uploaded as a multipart POST. The screen then closes, opening
 * MainActivity first when it was launched with isCompalsory set, and in that mode back asks for
 * confirmation instead of closing.
 */
package com.beldatro.user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.iceteck.silicompressorr.SiliCompressor;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.BaseActivity;
import com.beldatro.Constants;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.VolleyMultipartRequest;
import com.beldatro.common.activities.BrandSelectionActivity;
import com.beldatro.common.activities.CitySelectionActivity;
import com.beldatro.common.activities.StateSelectionActivity;
import com.beldatro.model.Brand;
import com.beldatro.model.City;
import com.beldatro.model.Dealer;
import com.beldatro.model.State;
import com.beldatro.model.UpdateProfileImageResp;
import com.beldatro.model.User;
import com.beldatro.model.UserResp;
import com.beldatro.util.SharedPreferenceUtils;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared across callbacks: the form views, the chosen state, city and
 * brands, the dealer type string, the cropped photo and its change flag, and the camera output
 * URI. The network listeners and activity-result cases read and write these fields.
 */
public class EditProfileActivity extends BaseActivity  {

    /**
     * Content URI, built through the app's FileProvider, that the camera writes to. It is set when
     * the camera intent is launched and read back when CAMERA_REQUEST returns, where it becomes
     * the crop source.
     */
    private Uri file;
    /**
     * Both are activity request codes matched in onActivityResult; GALLERY_PICTURE is also the
     * permission request code that onRequestPermissionsResult checks.
     */
    protected static final int CAMERA_REQUEST = 0;
    protected static final int GALLERY_PICTURE = 1;
    /**
     * Scratch Dealer filled from the form in callUpdateProfile; its values are copied one by one
     * into the JSON body rather than serialized whole.
     */
    private Dealer userDealer;
    /**
     * Set only by the brand picker results. When non-null, callUpdateProfile uses its id instead
     * of the id loaded from the profile.
     */
    private Brand selectedTractorBrand;
    private Brand selectedImplementBrand;

    @Inject
    UserSessionManager session;
    /**
     * Starts as an empty User from findViewById and is replaced by the session's user in onCreate,
     * then by the fetched user in getProfile; callUpdateProfile writes the form values into it.
     */
    private User user;

    private static final String ADD_IMAGE_REQ = "updateImage";
    /**
     * Cropped photo held until upload; it is compressed to JPEG only when uploadProfileImage runs.
     */
    private Bitmap profileImage;
    private String TAG_UPDATE_PROFILE = "updateProfile";
    private String TAG_GET_PROFILE = "getProfile";
    private static final String TAG = EditProfileActivity.class.getSimpleName();
    /**
     * Queue created inside uploadProfileImage; null until the first upload starts.
     */
    private RequestQueue rQueue;
    private SharedPreferenceUtils pref;
    private ProgressDialog pd;
    private EditText etFName,etLName,etMobile, etDealershipName,etEmail,etContact,etAddress,etTractorBrand,etImplementBrand;
    private TextInputLayout tilFirstName,tilLastName,tilMobile,tilDealershipName,tilEmail,tilContact,tilAddress,tilPincode;
    private RadioButton rbNewImplDealer, rbOldDealer, rbBroker;
    /**
     * Dealer type sent as dealer_type: new, old or broker, set by the radio listeners. It starts
     * as broker when no option is checked.
     */
    private String dealer = "broker";
    private CircleImageView ivImage;
    private EditText etState,etCity;
    private Button btnUpdate;
    private RadioGroup rgTractorDealer;
    /**
     * Read from the launching intent's isCompalsory extra and false when the intent has no extras.
     * When true, the form is prefilled from the session user, back needs confirmation, and a
     * successful save opens MainActivity.
     */
    private boolean isCompalsory;
    /**
     * Brand ids sent in the update, where 0 means no brand and leaves the key out of the JSON.
     * They come from the loaded profile and are overwritten by a picker choice.
     */
    private int tractorBrand = 0;
    private int implementBrand = 0;
    private EditText etPincode;
    private LinearLayoutCompat llImplementBrand,llTractorBrand;
    /**
     * Stays true for two seconds after the exit dialog opens, so repeated back presses in that
     * window do not stack dialogs.
     */
    private boolean doubleBackToExitPressedOnce;
    private TextView tvImplementBrand,tvTractorBrand;
    /**
     * Chosen state and city. validate requires both, each with a non-empty name, and picking a new
     * state clears the city.
     */
    private City selectedCity;
    private State selectedState;

    private ImageView ivEditImage;
    /**
     * Set once a crop succeeds; it decides whether a successful save is followed by the photo
     * upload.
     */
    private boolean isProfileImageChange;
    /**
     * Fixed crop output name in the cache directory, so each crop overwrites the previous file.
     */
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((AppController) getApplicationContext()).getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Views must be bound before initUI attaches listeners and before profile data is written
        // into them. This call also seeds user and userDealer with empty objects.
        findViewById();
        pref = new SharedPreferenceUtils(this);

        if (getIntent().getExtras() != null) {
            isCompalsory = getIntent().getExtras().getBoolean("isCompalsory");
        }

        // Session copy of the user. It prefills the form only in compulsory mode, and getProfile
        // replaces it when the fetch succeeds.
        user = session.getUser();

        // Without camera permission the pencil icon stops taking clicks, and camera and
        // storage-write permissions are requested together with request code 0.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ivEditImage.setClickable(false);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }


        initUI();
        initToolbar();
        // Started last, after the listeners are attached. Its response arrives asynchronously and
        // overwrites whatever initUI prefilled.
        getProfile();

    }

    /**
     * Fetches the profile. When the body's error flag is false, it stores others.userImagePath in
     * preferences, replaces the session user and the field user, and refills the form. A parse
     * failure is printed and leaves the form unchanged.
     */
    private void getProfile() {
        try {
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    AppConfig.URL + "seller/profile", null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // The body is read twice: as a JSONObject for the error flag and
                                // the others object, and through Gson into UserResp for the user.
                                JSONObject jsonObject = new JSONObject(response.toString());

                                if(!jsonObject.getBoolean("error")){
                                    UserResp resp = new Gson().fromJson(response.toString(), UserResp.class);
                                    if(!resp.isError()){
                                        JSONObject jsonObjectOthers = jsonObject.getJSONObject("others");
                                        // The image path stored here is the prefix that
                                        // initViewWithUserData joins with the user's profile image
                                        // name.
                                        pref.setUserImagePath(jsonObjectOthers.getString("userImagePath"));
                                        session.setUser(resp.getUser());
                                        user = resp.getUser();
                                        initViewWithUserData(resp.getUser());
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure leaves the form with whatever initUI put there.
                    Toast.makeText(EditProfileActivity.this, getText(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Accept", "application/json");
                    // Authorization carries the token stored in preferences under TOKEN_ID.
                    headers.put("Authorization", SharedPreferenceUtils.getInstance(EditProfileActivity.this).getStringValue("TOKEN_ID", ""));
                    return headers;
                }

            };

            // Caching is off, so each opening of the screen asks the server for current data.
            jsonObjReq.setShouldCache(false);

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, TAG_GET_PROFILE);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Binds every form view to its field and resets user and userDealer to new objects. It must
     * therefore run before onCreate assigns the session user, or that user would be replaced by an
     * empty one.
     */
    private void findViewById() {
        user = new User();
        userDealer = new Dealer();

        ivImage = findViewById(R.id.ivImage);
        tilFirstName = findViewById(R.id.input_layout_first_name);
        etFName = findViewById(R.id.first_name);

        tilLastName = findViewById(R.id.input_layout_last_name);
        etLName = findViewById(R.id.input_last_name);

        tilMobile = findViewById(R.id.input_layout_mobile);
        etMobile = findViewById(R.id.input_mobile);

        tilDealershipName = findViewById(R.id.input_layout_dealership);
        etDealershipName = findViewById(R.id.input_dealership);

        rgTractorDealer = findViewById(R.id.rg_tractor_dealer);
        rbNewImplDealer = findViewById(R.id.rb_new_imp_dealer);
        rbOldDealer = findViewById(R.id.rb_old_tract_dealer);
        rbBroker = findViewById(R.id.rb_broker);

        etTractorBrand = findViewById(R.id.etTractBrand);
        etImplementBrand = findViewById(R.id.etImplBrand);

        llImplementBrand = findViewById(R.id.ll_impl_brand);
        llTractorBrand = findViewById(R.id.ll_tractor_brand);

        tilAddress = findViewById(R.id.til_address);
        etAddress = findViewById(R.id.et_address);

        etState = findViewById(R.id.et_state);
        etCity = findViewById(R.id.et_city);

        tilPincode = findViewById(R.id.til_pincode);
        etPincode = findViewById(R.id.et_pincode);

        etContact = findViewById(R.id.et_contact);

        tilContact = findViewById(R.id.til_contact);

        etEmail = findViewById(R.id.input_email);
        tilEmail = findViewById(R.id.input_layout_email);

        btnUpdate = findViewById(R.id.btn_update);

        ivEditImage =findViewById(R.id.ivEditImage);


    }

    /**
     * The back arrow goes through onBackPressed, so the compulsory-mode confirmation applies to it
     * too.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(view ->  EditProfileActivity.this.onBackPressed());
        toolbarTitle.setText(getString(R.string.edit_profile));
    }

    /**
     * Attaches all click and check listeners. In compulsory mode it first fills the form from the
     * session user, so data shows before the fetch returns.
     */
    private void initUI() {


        if(isCompalsory){
            initViewWithUserData(user);
        }


        ivImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    displayImageSelectionDialog();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // The pencil icon forwards to the image's listener, so both open the same photo dialog.
        ivEditImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivImage.callOnClick();
            }
        });

        // The three radio listeners keep one option checked by unchecking the other two.
        // Unchecking this button runs its listener with false, which hides the brand rows, so
        // moving from new to old or broker hides them.
        rbNewImplDealer.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    llTractorBrand.setVisibility(View.VISIBLE);
                    llImplementBrand.setVisibility(View.VISIBLE);

                    rbBroker.setChecked(false);
                    rbOldDealer.setChecked(false);
                    rbNewImplDealer.setChecked(true);
                    // Checking a button from code, as initViewWithUserData does, also runs these
                    // listeners, so a loaded profile sets dealer as well.
                    dealer = "new";
                }else {
                    llTractorBrand.setVisibility(View.GONE);
                    llImplementBrand.setVisibility(View.GONE);
                }
            }
        });


        rbBroker.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    rbBroker.setChecked(true);
                    rbOldDealer.setChecked(false);
                    rbNewImplDealer.setChecked(false);
                    dealer = "broker";
                }
            }
        });


        rbOldDealer.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    rbBroker.setChecked(false);
                    rbOldDealer.setChecked(true);
                    rbNewImplDealer.setChecked(false);
                    dealer = "old";
                }
            }
        });

        etTractorBrand.requestFocus();

        etTractorBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tractor and implement pickers share BrandSelectionActivity. The type extra
                // chooses the list, and the request code tells the two results apart in
                // onActivityResult.
                Intent intent = new Intent(EditProfileActivity.this, BrandSelectionActivity.class);
                intent.putExtra("type",BrandSelectionActivity.NEW_TRACTOR);
                startActivityForResult(intent,BrandSelectionActivity.BRAND_SELECTION_REQ);
            }
        });

        etImplementBrand.requestFocus();

        etImplementBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditProfileActivity.this, BrandSelectionActivity.class);
                intent.putExtra("type",BrandSelectionActivity.IMPLEMENT);
                startActivityForResult(intent,BrandSelectionActivity.BRAND_SELECTION_IMPLEMENT);
            }
        });

        etState.requestFocus();
        etState.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditProfileActivity.this, StateSelectionActivity.class);
                // 85 is the request code matched by the state case in onActivityResult.
                startActivityForResult(intent, 85);
            }
        });

        etCity.requestFocus();
        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A city can only be picked after a state, because the chosen state is passed to
                // the city picker.
                if (selectedState != null) {
                    Intent intent = new Intent(EditProfileActivity.this, CitySelectionActivity.class);
                    intent.putExtra("state",selectedState);
                    startActivityForResult(intent, CitySelectionActivity.CITY_SELECTION_REQ);
                } else {
                    Toast.makeText(EditProfileActivity.this, getString(R.string.please_select_state), Toast.LENGTH_SHORT).show();
                }
            }
        });


        btnUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // After validate passes, a new dealer needs at least one brand. If both brand
                // fields are empty, a toast asks for an implement brand and nothing is sent. If
                // either field holds text, or the dealer is old or broker, the update is sent; for
                // example, an empty tractor brand with an implement brand set still sends.
                if (validate()) {
                    if(dealer.equals("new")){
                        if(etTractorBrand.getText().toString().isEmpty()){
                            if(etImplementBrand.getText().toString().isEmpty()){
                                Toast.makeText(EditProfileActivity.this, getString(R.string.please_select_impl_brand), Toast.LENGTH_SHORT).show();
                            }else {
                                callUpdateProfile();
                            }
                        }else {
                            callUpdateProfile();
                        }
                    }else {
                        callUpdateProfile();
                    }
                }
            }
        });

    }

    /**
     * Copies a User into the form and records the state, city and brand ids that the update
     * request reuses. Checking a radio button here runs its listener, which sets dealer and the
     * brand rows' visibility.
     */
    private void initViewWithUserData(User user) {
        if(user != null){
            if (user.getProfileImage() != null) {
                try {
                    // The image URL is the stored path prefix followed by the image file name. A
                    // load failure is printed and the current image stays.
                    Glide.with(this).load(Constants.decodeURL(pref.getUserImagePath() +  user.getProfileImage())).into(ivImage);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            etFName.setText(user.getFname());
            etLName.setText(user.getLname());
        }


        if(user.getState() != null){
            etState.setText(user.getState().getName());
            // Fresh State and City objects hold only id and name, which is all that validate and
            // the update body read.
            selectedState = new State(user.getState().getId(),user.getState().getName());
        }

        if(user.getCity() != null){
            etCity.setText(user.getCity().getName());
            selectedCity = new City(user.getCity().getId(),user.getCity().getName());
        }

        etMobile.setText(user.getMobile());

        if(user.getDealer() != null){
            etDealershipName.setText(user.getDealer().getDealershipName());

            // Any dealership type other than new or old is shown as broker.
            if(user.getDealer().getDealershipType().equals("new")){
                rbNewImplDealer.setChecked(true);
            }else if(user.getDealer().getDealershipType().equals("old")){
                rbOldDealer.setChecked(true);
            }else {
                rbBroker.setChecked(true);
            }

            if(user.getDealer().getTractorBrand() != null){
                etTractorBrand.setText(user.getDealer().getTractorBrand().getName());
                // Ids taken from the loaded profile are what callUpdateProfile sends when no new
                // brand is picked.
                tractorBrand = user.getDealer().getTractorBrand().getId();
            }

            if(user.getDealer().getImplementBrand() != null){
                etImplementBrand.setText(user.getDealer().getImplementBrand().getName());
                implementBrand = user.getDealer().getImplementBrand().getId();
            }


            etAddress.setText(user.getDealer().getAddress());
            etPincode.setText(user.getDealer().getPincode());
            etContact.setText(user.getDealer().getTelephone());
        }
        etEmail.setText(user.getEmail());
    }



    /**
     * Matches the tapped item by its label, so the labels in items and the comparisons below must
     * stay identical.
     */
    private void displayImageSelectionDialog() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {

                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes its full-size photo to a new media file exposed
                        // through FileProvider. The URI is kept in file so CAMERA_REQUEST can crop
                        // it. If getOutputMediaFile returns null, requireNonNull throws, the
                        // exception is caught, and no camera opens.
                        file = FileProvider.getUriForFile(
                                getApplicationContext(),
                                getPackageName()  + ".fileprovider",
                                Objects.requireNonNull(Constants.getOutputMediaFile()));

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
                        startActivityForResult(intent, CAMERA_REQUEST);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (items[item].equals("Choose from Library")) {
                    try {
                        // Without read permission, the permission is requested instead and
                        // onRequestPermissionsResult opens the picker once it is granted.
                        // Otherwise the picker opens directly inside a chooser.
                        if (ActivityCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(EditProfileActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    GALLERY_PICTURE);
                        } else {
                            Intent pictureActionIntent = null;
                            pictureActionIntent = new Intent(
                                    Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            pictureActionIntent.setType("image/*");
                            startActivityForResult(
                                    Intent.createChooser(pictureActionIntent,
                                            "Select File"), GALLERY_PICTURE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the gallery request is handled. grantResults[0] is the read-storage permission, the
        // first one requested, and when it is granted the picker opens without a chooser.
        if (requestCode == GALLERY_PICTURE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pictureActionIntent, GALLERY_PICTURE);

        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, so only one error shows per
     * tap. Each helper sets its own message and focus, and the branch here then replaces that
     * message with its own string. Only a passing run clears every layout's error.
     */
    private boolean validate() {
        if (!validateFName()) {
            Toast.makeText(this, getString(R.string.invalidName), Toast.LENGTH_SHORT).show();
            tilFirstName.setError(getString(R.string.invalidName));
            return false;
        } else if (!validateLName()) {
            tilLastName.setError(getString(R.string.invalidName));
            return false;
        } else if (!validateDealershipName()) {
            tilDealershipName.setError(getString(R.string.dealership_name));
            return false;
        } else if (!validateAddress()) {
            tilAddress.setError(getString(R.string.dealershipaddress));
            return false;
        }  else if (!validatePincode()) {
            tilPincode.setError(getString(R.string.dealershippincode));
            return false;
        }
        else if (!validateContact()) {
            tilContact.setError(getString(R.string.dealership_contact));
            return false;
        } else if (!(selectedState != null && !selectedState.getName().equals(""))) {
            Toast.makeText(this, getString(R.string.please_select_state), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!(selectedCity != null && !selectedCity.getName().equals(""))) {
            Toast.makeText(this, getString(R.string.please_select_city), Toast.LENGTH_SHORT).show();
            return false;
        }


        tilFirstName.setErrorEnabled(false);
        tilLastName.setErrorEnabled(false);
        tilDealershipName.setErrorEnabled(false);
        tilAddress.setErrorEnabled(false);
        tilPincode.setErrorEnabled(false);
        tilContact.setErrorEnabled(false);
        return true;
    }

    /**
     * Each field helper trims before testing, so whitespace-only input counts as empty. On success
     * it clears that layout's error.
     */
    private boolean validateFName() {
        String fName = etFName.getText().toString().trim();
        if (fName.isEmpty()) {
            tilFirstName.setError(getString(R.string.err_msg_f_name));
            requestFocus(etFName);
            return false;
        } else {
            tilFirstName.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateLName() {
        String lName = etLName.getText().toString().trim();
        if (lName.isEmpty()) {
            tilLastName.setError(getString(R.string.err_msg_f_name));
            requestFocus(etLName);
            return false;
        } else {
            tilLastName.setErrorEnabled(false);

        }
        return true;
    }

    private boolean validateDealershipName() {
        String dealership = etDealershipName.getText().toString().trim();
        if (dealership.isEmpty()) {
            tilDealershipName.setError(getString(R.string.err_msg_dealership));
            requestFocus(etDealershipName);
            return false;
        } else {
            tilDealershipName.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateAddress() {
        String address = etAddress.getText().toString().trim();
        if (address.isEmpty()) {
            tilAddress.setError(getString(R.string.err_msg_address));
            requestFocus(etAddress);
            return false;
        } else {
            tilAddress.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatePincode() {
        String pincode = etPincode.getText().toString().trim();
        if (pincode.isEmpty()) {
            tilPincode.setError(getString(R.string.err_msg_pincode));
            requestFocus(etPincode);
            return false;
        } else {
            tilPincode.setErrorEnabled(false);
        }


        return true;
    }

    private boolean validateContact() {

        String contact = etContact.getText().toString().trim();
        if (contact.isEmpty()) {
            tilContact.setError(getString(R.string.err_msg_contact));
            requestFocus(etContact);
            return false;
        } else {
            tilContact.setErrorEnabled(false);
        }

        return true;
    }


    /**
     * Dispatches on the request code. Results other than OK are ignored, except a UCrop error,
     * which is reported.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAMERA_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The URI saved when the camera was launched is the crop source; the
                        // camera result's intent is not read.
                        startCrop(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case GALLERY_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri selectedImageUri = data.getData();

                        // Resolve the picked image to its file path on storage
                        String[] projection = { MediaStore.Images.Media.DATA };

                        CursorLoader cursorLoader = new CursorLoader(this,
                                selectedImageUri, projection, null, null, null);
                        // The path comes from the DATA column of the first row. An empty cursor or
                        // a missing column throws, the exception is caught, and no crop starts.
                        Cursor cursor = cursorLoader.loadInBackground();
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String selectedImagePath = cursor.getString(column_index);

                        // The storage path becomes a file URI for UCrop.
                        startCrop(Uri.parse("file://"+ selectedImagePath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;

            case BrandSelectionActivity.BRAND_SELECTION_REQ:
                if (resultCode == RESULT_OK) {
                    Brand item = data.getParcelableExtra("selectedBrand");
                    // The picked brand is stored even when null. callUpdateProfile then falls back
                    // to the id loaded from the profile.
                    selectedTractorBrand = item;
                    if (item != null) {
                        etTractorBrand.setText(item.getName());
                    }
                }
                break;

            case BrandSelectionActivity.BRAND_SELECTION_IMPLEMENT:
                if (resultCode == RESULT_OK) {
                    Brand item = data.getParcelableExtra("selectedBrand");
                    selectedImplementBrand = item;
                    if (item != null) {
                        etImplementBrand.setText(item.getName());
                    }
                }
                break;
            // A new state makes the old city invalid, so the city text and selection are cleared.
            case 85:
                if (resultCode == RESULT_OK && data != null) {
                    State item = data.getParcelableExtra("selectedState");
                    selectedState = item;

                    if (item != null) {
                        etState.setText(item.getName());
                        etCity.setText("");
                        selectedCity = null;
                    }
                }
                break;

            case CitySelectionActivity.CITY_SELECTION_REQ:
                if (resultCode == RESULT_OK && data != null) {
                    // The city picker's City is read from the extra keyed selectedState.
                    City item = data.getParcelableExtra("selectedState");
                    selectedCity = item;

                    if (item != null) {
                        etCity.setText(item.getName());
                    }
                }
                break;

            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // UCrop.getOutput returns the destination URI set in startCrop.
                    handleCropResult(UCrop.getOutput(data));
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    handleCropError(UCrop.getError(data));
                }
                break;
        }
    }



    /**
     * Crops under a circular dimmed overlay without frame or grid and writes a PNG named from
     * SAMPLE_CROPPED_IMAGE_NAME into the cache directory. UCrop reports back through REQUEST_CROP
     * in onActivityResult.
     */
    private void startCrop(Uri uri) {
        try {
            UCrop.Options options = new UCrop.Options();
            options.setCircleDimmedLayer(true);
            options.setShowCropFrame(false);
            options.setShowCropGrid(false);

            String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME;
            destinationFileName += ".png";

            UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
            uCrop.withOptions(options);

            uCrop.start(EditProfileActivity.this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    private void handleCropResult(Uri resultUri) {

        if (resultUri != null) {
            try {
                profileImage = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                // Only a cropped picture counts as a new photo: a cancelled or failed crop leaves
                // the flag as it was, so callUpdateProfile uploads nothing it does not have.
                isProfileImageChange =true;

                // getRowBytes is the byte count of one row. For a four-byte-per-pixel bitmap, a
                // width of 1251 pixels gives 5004 bytes and triggers SiliCompressor, which
                // re-reads the crop file by its path.
                if(profileImage.getRowBytes() > 5000){
                    profileImage = SiliCompressor.with(this).getCompressBitmap(resultUri.getPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when decoding failed, in which case profileImage keeps its earlier value.
            ivImage.setImageBitmap(profileImage);
        } else {
            Toast.makeText(EditProfileActivity.this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }



    private void handleCropError(@Nullable Throwable e) {
        if (e != null) {
            Log.e(TAG, "handleCropError: ", e);
            Toast.makeText(EditProfileActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(EditProfileActivity.this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Outside compulsory mode, back just finishes; in compulsory mode it shows the exit
     * confirmation instead.
     */
    @Override
    public void onBackPressed() {
        if(!isCompalsory){
            this.finish();
        }else{
            showMsg();
        }
    }

    /**
     * Opens a Yes/No exit dialog unless one opened in the last 2000 ms. Yes finishes the screen
     * and No only closes the dialog, and the Handler clears the flag after the delay.
     */
    private void showMsg(){
        try {
            if (doubleBackToExitPressedOnce) {
            }else {
                doubleBackToExitPressedOnce = true;

                AlertDialog alertDialog = new AlertDialog.Builder(EditProfileActivity.this)
                        .setTitle("Really Exit?")
                        .setMessage("Are you sure you want to exit?")
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                EditProfileActivity.this.finish();
                            }
                        }).create();
                alertDialog.show();

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Copies the form into user and userDealer, builds the PUT body and sends it. The body has
     * first_name, last_name, a dealer object with name, type, optional brand ids, address, pincode
     * and telephone, state.state_id, city.city_id and email.
     */
    private void callUpdateProfile() {
        showOrUpdateProgressDialog(getString(R.string.loading));

        user.setFname(etFName.getText().toString());
        user.setLname(etLName.getText().toString());
        user.setMobile(etMobile.getText().toString());
        userDealer.setDealershipName(etDealershipName.getText().toString());
        userDealer.setDealershipType(dealer);

        // A picked brand overrides the id from the loaded profile. If the profile had tractor
        // brand 7 and no new pick was made, 7 is sent; picking brand 12 sends 12.
        if(selectedTractorBrand != null){
            tractorBrand = selectedTractorBrand.getId();
        }
        if(selectedImplementBrand != null){
            implementBrand = selectedImplementBrand.getId();
        }

        userDealer.setTractorBrand(selectedTractorBrand);
        userDealer.setImplementBrand(selectedImplementBrand);
        userDealer.setAddress(etAddress.getText().toString());

        user.setState(selectedState);
        user.setCity(selectedCity);
        userDealer.setPincode(etPincode.getText().toString());
        userDealer.setTelephone(etContact.getText().toString());
        user.setEmail(etEmail.getText().toString());


        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("first_name",user.getFname());
            jsonObject.put("last_name",user.getLname());

            JSONObject jsonObjectDealer = new JSONObject();
            jsonObjectDealer.put("dealership_name",userDealer.getDealershipName());
            jsonObjectDealer.put("dealer_type",dealer);

            // An id of 0 means none, so the key is left out rather than sent as 0.
            if(tractorBrand != 0){
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("id",tractorBrand);
                jsonObjectDealer.put("tractor_brand",jsonObject1);
            }

            if(implementBrand != 0){
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("id",implementBrand);
                jsonObjectDealer.put("implement_brand",jsonObject1);
            }


            jsonObjectDealer.put("address",etAddress.getText().toString());
            jsonObjectDealer.put("pincode",etPincode.getText().toString());
            jsonObjectDealer.put("telephone",etContact.getText().toString());

            jsonObject.put("dealer",jsonObjectDealer);

            JSONObject jsonObjectState= new JSONObject();
            // validate has already required non-null selectedState and selectedCity, which were
            // just copied into user, so these getId calls have objects to read.
            jsonObjectState.put("state_id",user.getState().getId());
            jsonObject.put("state",jsonObjectState);

            JSONObject jsonObjectCity= new JSONObject();
            jsonObjectCity.put("city_id",user.getCity().getId());
            jsonObject.put("city",jsonObjectCity);

            jsonObject.put("email",etEmail.getText().toString());

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.PUT,
                    AppConfig.URL + "seller/profile", jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONObject jsonObject = new JSONObject(response.toString());

                                // On success the image path and the session user are refreshed.
                                // When a photo upload is pending, it takes over the rest of the
                                // flow and closes the screen itself.
                                if(!jsonObject.getBoolean("error")){

                                    JSONObject jsonObjectOthers = jsonObject.getJSONObject("others");
                                    pref.setUserImagePath(jsonObjectOthers.getString("userImagePath"));

                                    UserResp resp = new Gson().fromJson(response.toString(), UserResp.class);
                                    if(!resp.isError()){
                                        session.setUser(resp.getUser());
                                    }

                                    if(isProfileImageChange){
                                        uploadProfileImage();
                                    }else {
                                        dismissProgressDialog();
                                        // Each entry in the response's msg list is shown as its
                                        // own toast.
                                        for(int i=0; i< resp.getMsg().size(); i++){
                                            Toast.makeText(EditProfileActivity.this, resp.getMsg().get(i), Toast.LENGTH_LONG).show();
                                        }
                                      if(isCompalsory){
                                          startActivity(new Intent(EditProfileActivity.this, MainActivity.class));
                                      }
                                      // In the compulsory flow MainActivity is started first;
                                      // the screen closes either way, as after a photo upload.
                                      finish();
                                    }

                                }

                                // Reached after either branch and after a body with error true, so
                                // the progress dialog is dismissed on all those paths.
                                dismissProgressDialog();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    // On failure the screen stays open with the entered values, so update can be
                    // tapped again.
                    Toast.makeText(EditProfileActivity.this, getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", SharedPreferenceUtils.getInstance(EditProfileActivity.this).getStringValue("TOKEN_ID", ""));
                    return headers;
                }

            };

            jsonObjReq.setShouldCache(false);

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, TAG_UPDATE_PROFILE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the cropped photo as the user_image part of a multipart POST to uploadUserImage,
     * behind its own progress dialog. It then stores the new image name in the session user and
     * closes the screen.
     */
    private void uploadProfileImage() {

        pd = new ProgressDialog(EditProfileActivity.this);
        pd.setMessage("Wait image uploading!");
        pd.show();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 20 keeps the upload small; getByteData below reads the resulting
            // bytes.
            profileImage.compress(Bitmap.CompressFormat.JPEG, 20, baos);
            byte[] ba = baos.toByteArray();

            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                    AppConfig.URL + "uploadUserImage",
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {

                            Log.d("ressssssoo", response.toString());
                            // rQueue is assigned before the request is added, so it is set when
                            // this listener runs; clearing its cache drops any stored responses.
                            rQueue.getCache().clear();

                            try {

                                JSONObject jsonObject = new JSONObject(new String(response.data));

                                JSONObject jsonObjectOthers = jsonObject.getJSONObject("others");
                                // Same preference as getProfile, so the next load builds the image
                                // URL with this path.
                                pref.setUserImagePath(jsonObjectOthers.getString("userImagePath"));

                                UpdateProfileImageResp resp = new Gson().fromJson(jsonObject.toString(), UpdateProfileImageResp.class);

                                try {
                                    if (pd != null) {
                                        pd.hide();
                                        pd.dismiss();
                                    }

                                    if (resp != null) {
                                        // The new image name is written into the session's user,
                                        // which the profile save has just replaced with the
                                        // server's copy.
                                        user = session.getUser();
                                        // The returned image name replaces the one in the session
                                        // user; joined with the stored path prefix, it forms the
                                        // image URL on the next load.
                                        user.setProfileImage(resp.getUpdateProfileImage().getImageName());
                                        session.setUser(user);
                                        if(isCompalsory){
                                           startActivity(new Intent(EditProfileActivity.this,MainActivity.class));
                                        }
                                        EditProfileActivity.this.finish();

                                        // Each server message is shown, as after a save without a
                                        // new photo.
                                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            Toast.makeText(getApplicationContext(), jsonArray.getString(j), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(EditProfileActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    pd.dismiss();
                                    pd.hide();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                pd.dismiss();
                                pd.hide();
                            }
                        }

                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // The profile save has already succeeded; only the photo is missing,
                            // the screen stays open, and the change flag stays set, so the next
                            // update tries the upload again.
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // No text fields are sent, only the image part.
                    Map<String, String> params = new HashMap<>();
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", SharedPreferenceUtils.getInstance(EditProfileActivity.this).getStringValue("TOKEN_ID", ""));
                    return headers;
                }

                /*
                 * Here we are passing image by renaming it with a unique name
                 * */
                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    // The part's file name is the current time in milliseconds, so each upload
                    // gets a different name.
                    long imagename = System.currentTimeMillis();
                    params.put("user_image", new DataPart(imagename + ".png", ba));

                    return params;
                }
            };

            // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // A queue separate from the app-wide one is built for this upload and kept in rQueue
            // so the response handler can clear its cache.
            rQueue = Volley.newRequestQueue(this);
            rQueue.add(multipartRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
