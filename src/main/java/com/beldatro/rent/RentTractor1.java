/*
 * Collects a tractor form (brand, model, note, radius, a list of implement rows and one photo),
 * posts it as JSON and then shows the Home screen. The brand, model, implement-type and photo
 * pickers are separate activities whose answers come back through onActivityResult, keyed by
 * request code, and are kept in fields that the finish handler later reads. Finish runs in a fixed
 * order: validattion, then getImapDetails to rebuild inmDetailsJsonArray from the rows, then
 * uploadTractor if a connection is available. The upload request carries a tag so that
 * onDestroyView can cancel it.
 */
package com.beldatro.rent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.andexert.library.RippleView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.iceteck.silicompressorr.SiliCompressor;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.BaseFragment;
import com.beldatro.GalleryImagesActivity;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.common.activities.BrandSelectionActivity;
import com.beldatro.common.activities.ModelSelectionActivity;
import com.beldatro.common.activities.TypeSelectionActivity;
import com.beldatro.dashboard.Home;
import com.beldatro.model.Brand;
import com.beldatro.model.Model;
import com.beldatro.model.Type;
import com.beldatro.model.User;
import com.beldatro.util.ImageUtil;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentTractor1 extends BaseFragment {


    @BindView(R.id.etNote)
    EditText etNote;
    @BindView(R.id.et_brand)
    EditText etBrand;
    @BindView(R.id.et_model)
    EditText etModel;
    @BindView(R.id.et_redius)
    EditText etRedius;
    /**
     * Set during onAttach; uploadTractor sends its id as the seller.
     */
    @Inject
    User user;
    private String TAG = getClass().getSimpleName();
    private FragmentActivity activity;
    private View viewfinal;
    private Unbinder unbinder;
    /**
     * Rebuilt from scratch by getImapDetails on every finish tap, so removed rows never linger;
     * uploadTractor reads it as the implements value.
     */
    private JSONArray inmDetailsJsonArray;

    private FloatingActionButton plusIcon;

    private LinearLayout containerLinearLayout;
    /**
     * The last row whose type field was tapped; request 49's result is written into this row.
     */
    private View typeRow;
    private RippleView btnFinish, btnPrevious;
    private Tracker mTracker;


    private static final String TAG_UPLOAD_TR = "uploadTr";





    private ImageView ivUploadTraImage;
    /**
     * Null until a photo is picked, and validattion blocks the upload while it is null; holds the
     * compressed, watermarked bitmap that is both shown and sent.
     */
    private Bitmap imageFile;


    /**
     * Null until a brand is picked; choosing a non-null brand also clears selectedModel, because a
     * model belongs to a brand.
     */
    private Brand selectedBrand;
    private Model selectedModel;

    @Override
    public void onAttach(Context context) {
        ((AppController) context.getApplicationContext()).getAppComponent().inject(this);
        super.onAttach(context);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the fragment's lifetime; later methods cast it to MainActivity for the toolbar,
        // keyboard and no-connection calls.
        activity = getActivity();
        AppController application = (AppController) activity.getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.rent_tractor1  , container, false);
        // Fills the four @BindView fields; unbinder must be kept so onDestroyView can release
        // them.
        unbinder = ButterKnife.bind(this, view);
        viewfinal = view;

        // Must run before the listeners below, because they use plusIcon, btnFinish,
        // ivUploadTraImage and containerLinearLayout.
        findViewById(view);

        etBrand.setOnClickListener(v -> {
            Intent intent = new Intent(activity, BrandSelectionActivity.class);
            intent.putExtra("type", BrandSelectionActivity.NEW_TRACTOR);
            startActivityForResult(intent, BrandSelectionActivity.BRAND_SELECTION_REQ);
        });

        etModel.setOnClickListener(v -> {
                    // The model picker is given the chosen brand as an extra, so it cannot be
                    // opened until a brand exists.
                    if (selectedBrand != null) {
                        Intent intent = new Intent(activity, ModelSelectionActivity.class);
                        intent.putExtra("selectedBrand", selectedBrand);
                        startActivityForResult(intent, ModelSelectionActivity.MODEL_SELECTION_REQ);
                    } else {
                        Toast.makeText(activity, getString(R.string.please_select_brand), Toast.LENGTH_SHORT).show();
                    }

                }
        );

        plusIcon.setOnClickListener(v -> {
            LayoutInflater inflater1 = (LayoutInflater) activity.getLayoutInflater();
            // Inflated against the container but not attached, so the row gets the LinearLayout's
            // layout params; it is added once, at the end of this listener.
            final View view1 = inflater1.inflate(R.layout.add_implement, containerLinearLayout, false);

            ImageView ivTrash = view1.findViewById(R.id.ivTrash);
            EditText etType = view1.findViewById(R.id.et_type);
            // All rows share request code 49; the row whose type field was tapped gets the result.
            etType.setOnClickListener(v1 -> {
                typeRow = view1;
                startActivityForResult(new Intent(activity, TypeSelectionActivity.class), 49);
            });

            ivTrash.setVisibility(View.VISIBLE);
            // Both checkImplement and getImapDetails walk the container's current children, so a
            // removed row drops out of validation and of the JSON.
            ivTrash.setOnClickListener(v12 -> containerLinearLayout.removeView(view1));


            containerLinearLayout.addView(view1);
        });


        btnFinish.setOnRippleCompleteListener(rippleView -> {
            // getImapDetails casts each row's tag to Type, so it only runs after checkImplement
            // has confirmed that every row has a type picked.
            if (validattion()){
                getImapDetails();

                if (Utils.isConnectionAvailable(activity)){
                    uploadTractor();
                }else {
                    ((MainActivity) activity).noInternetConnection();
                }


            }
        });
        ivUploadTraImage.setOnClickListener(v->{
            startActivityForResult(new Intent(getActivity(), GalleryImagesActivity.class), 98);
        });


        // start with one empty implement row
        plusIcon.callOnClick();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) activity).toolbar.setTitle(getString(R.string.rent_tractor));
    }

    private void uploadTractor() {
        // Both the success and error listeners dismiss this dialog.
        showProgressDialog(getString(R.string.please_wait));


        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("seller", user.getId());
            // Non-null here because validattion has already rejected a missing brand or model.
            jsonObject.put("manufacturer_id", selectedBrand.getId());
            jsonObject.put("model_id", selectedModel.getId());
            jsonObject.put("note", etNote.getText().toString());
            jsonObject.put("implements", inmDetailsJsonArray);
            jsonObject.put("radius", etRedius.getText().toString());
            // Sends the photo in the request body through ImageUtil.convert.
            jsonObject.put("tractor_image", ImageUtil.convert(imageFile));
            // The posted JSON has seller, manufacturer_id, model_id, note, implements, radius and
            // tractor_image; the radius and note are sent as raw text.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AppConfig.WEB_URL + "insert-rent-tractor", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    dismissProgressDialog();
                    Log.e(TAG, "onResponse: " + jsonObject.toString());
                    // Answered while the screen is stopped, when fragments can't be changed: the
                    // answer is taken again once the screen has resumed.
                    if (isStateSaved()) {
                        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
                            @Override
                            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                                if (event == Lifecycle.Event.ON_RESUME) {
                                    // The observer removes itself before replaying, so the saved
                                    // answer is handled only once, on the first resume.
                                    owner.getLifecycle().removeObserver(this);
                                    // Calls this same onResponse again; by then the state is no
                                    // longer saved, so it moves on to the back-stack code.
                                    onResponse(jsonObject);
                                }
                            }
                        });
                        return;
                    }
                    FragmentManager manager = getFragmentManager();
                    int backStackCount = manager.getBackStackEntryCount();
                    // Pops every back-stack entry immediately, one at a time; with two entries,
                    // the loop pops twice and leaves an empty stack before Home is put in.
                    for (int i = 0; i < backStackCount; i++) {
                        manager.popBackStackImmediate();
                    }

                    Home home = new Home();
                    // Home replaces whatever is in the containerView slot and is itself put on the
                    // back stack under this class's simple name.
                    manager.beginTransaction().replace(activity.findViewById(R.id.containerView).getId(), home).addToBackStack(TAG).commit();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissProgressDialog();
                    Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            });

            // Volley will not keep this response in its cache.
            jsonObjectRequest.setShouldCache(false);
            // Tagging the request lets onDestroyView cancel it by the same tag.
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG_UPLOAD_TR);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) activity).hideSoftKeyboard();
        // The screen name is the class's simple name, held in TAG.
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void getImapDetails() {
        // One JSON object is made per child row, in on-screen order; for example, two rows give an
        // array of two objects.
        int count = containerLinearLayout.getChildCount();
        inmDetailsJsonArray = new JSONArray();
        for (int iterator = 0; iterator < count; iterator++) {
            View v = containerLinearLayout.getChildAt(iterator);
            EditText etRent = v.findViewById(R.id.input_rent);
            Spinner spPerRent = v.findViewById(R.id.spPerRent);
            EditText etType = v.findViewById(R.id.et_type);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("implement_rate", etRent.getText().toString());
                jsonObject.put("implement_rate_per", spPerRent.getSelectedItem().toString());
                // The tag is the Type stored by onActivityResult when the type was picked.
                jsonObject.put("implement_type_master_id", ((Type) etType.getTag()).getId());
                inmDetailsJsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }



    /**
     * Returns true only when every check passes; the checks run in the order brand, model, radius,
     * implement rows, image, and the first failing one shows its message and stops the rest.
     */
    private boolean validattion() {
        if (selectedBrand == null) {
            Snackbar.make(getView(), getString(R.string.please_select_brand), Snackbar.LENGTH_LONG).show();
        } else if (selectedModel == null) {
            Snackbar.make(getView(), getString(R.string.please_select_model), Snackbar.LENGTH_LONG).show();
        } else if (etRedius.getText().toString().isEmpty()) {
            Toast.makeText(activity, getString(R.string.please_intert_redius), Toast.LENGTH_SHORT).show();
        } else if (checkImplement()) {
            return false;
        } else if (imageFile == null) {
            Snackbar.make(getView(), getString(R.string.pleaseSelectImage), Snackbar.LENGTH_SHORT).show();
        } else {
            return true;
        }
        // Reached by the branches that showed a message and did not return.
        return false;
    }



    // returns true when some implement row is incomplete
    private boolean checkImplement() {
        int count = containerLinearLayout.getChildCount();
        for (int iterator = 0; iterator < count; iterator++) {
            View v = containerLinearLayout.getChildAt(iterator);
            EditText etType = v.findViewById(R.id.et_type);

            // Stops at the first row that has no type and leaves later rows unchecked.
            if (etType.getText().toString().equals("")) {
                Snackbar.make(getView(), getString(R.string.pleaseSelectImplement), Snackbar.LENGTH_LONG).show();
                return true;
            }


            EditText etRent = v.findViewById(R.id.input_rent);
            TextInputLayout textInputLayout = v.findViewById(R.id.input_layout_rent);


            if (etRent.getText().toString().trim().isEmpty()) {
                textInputLayout.setError(getString(R.string.err_msg_rentPerHrs));
                etRent.requestFocus();
                return true;
            }else {
                // Clears an error left by an earlier tap once this row's rent is filled; rows
                // after the first failing row keep whatever error state they had.
                textInputLayout.setErrorEnabled(false);
            }
        }

        return false;
    }

    private final void findViewById(View view) {

        ivUploadTraImage = view.findViewById(R.id.ivUploadTraImage);
        containerLinearLayout =  view.findViewById(R.id.containerLinearLayout);
        plusIcon = view.findViewById(R.id.plusIcon);
        btnFinish =  view.findViewById(R.id.btnFinish);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers change nothing, because every branch below runs only on
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            ((MainActivity) activity).hideSoftKeyboard();
            switch (requestCode) {
                case 49:
                    // The type result is applied to the row whose type field was tapped.
                    Type selectedType = data.getParcelableExtra("selectedType");
                    if (selectedType != null) {
                        View v = typeRow;
                        EditText etType = v.findViewById(R.id.et_type);
                        etType.setText(selectedType.getName());
                        // The tag carries the whole Type, whose id getImapDetails sends.
                        etType.setTag(selectedType);

                    }
                    break;

                case BrandSelectionActivity.BRAND_SELECTION_REQ:
                    Brand selectedBrands = data.getParcelableExtra("selectedBrand");
                    // Assigned even when the extra is missing, which leaves selectedBrand null;
                    // the model is reset only when a brand did arrive.
                    selectedBrand = selectedBrands;
                    if (selectedBrands != null) {
                        etBrand.setText(selectedBrands.getName());
                        etModel.setText("");
                        selectedModel = null;
                    }
                    break;

                case ModelSelectionActivity.MODEL_SELECTION_REQ:
                    Model selectedModels = data.getParcelableExtra("selectedModel");
                    selectedModel = selectedModels;
                    // For example, picking a brand, then a model, then a different brand clears
                    // the model, so it must be picked again before validattion passes.
                    if (selectedModels != null) {
                        etModel.setText(selectedModels.getName());

                    }
                    break;

                case 98:
                    if (data != null){

                        try {
                            // Each step here replaces imageFile; if a later step throws, imageFile
                            // keeps the result of the last step that finished, and a toast is
                            // shown.
                            imageFile = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), (Uri) data.getParcelableExtra("image"));
                            imageFile = SiliCompressor.with(getActivity()).getCompressBitmap(((Uri) data.getParcelableExtra("image")).getPath());
                            imageFile = ImageUtil.addWaterMark(getActivity(), imageFile);
                            ((MainActivity) activity).hideSoftKeyboard();
                            ivUploadTraImage.setImageBitmap(imageFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }


                    break;
            }
            ((MainActivity) activity).hideSoftKeyboard();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) activity).hideSoftKeyboard();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelled with the view, not on pause, so an upload answered while the screen is
        // stopped still leads to Home.
        AppController.getInstance().cancelPendingRequests(TAG_UPLOAD_TR);

        // Only unbinds when onCreateView has run and bound the views.
        if (unbinder!=null)
        unbinder.unbind();
    }
}
