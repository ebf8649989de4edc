/*
 * Lets a user list a used tractor for sale. The fragment collects brand, model, month, year and a
 * photo through separate picker activities, plus a typed price, hours and registration number,
 * then posts them as JSON to the server. Picker results come back through onActivityResult, which
 * stores them in the selected fields and copies their names into the form. The finish button runs
 * validattion, and uploadTractor sends the request only when every check passes. A successful
 * reply clears the whole back stack and shows Home; a failure leaves the form filled in.
 */
package com.beldatro.sell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andexert.library.RippleView;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.iceteck.silicompressorr.SiliCompressor;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.BaseFragment;
import com.beldatro.GalleryImagesActivity;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.common.activities.BrandSelectionActivity;
import com.beldatro.common.activities.ModelSelectionActivity;
import com.beldatro.common.activities.MonthSelectionActivity;
import com.beldatro.common.activities.YearSelectionActivity;
import com.beldatro.dashboard.Home;
import com.beldatro.model.Brand;
import com.beldatro.model.Model;
import com.beldatro.model.Month;
import com.beldatro.model.MyResponse;
import com.beldatro.model.User;
import com.beldatro.model.Year;
import com.beldatro.util.ImageUtil;

import javax.inject.Inject;

import org.json.JSONObject;

public class SellTractor1 extends BaseFragment {
    /**
     * Tag under which the upload request is added to the app's Volley queue.
     */
    private static final String TAG_UPLOAD_TR = "upload_tr";
    /**
     * Serves as the log tag, the analytics screen name and the back-stack name of the Home
     * transaction after a successful upload.
     */
    private static final String TAG = SellTractor1.class.getSimpleName();
    /**
     * Host activity captured in onCreate; it is cast to MainActivity for the keyboard and toolbar,
     * so this fragment assumes that host.
     */
    private FragmentActivity activity;
    private RippleView btnFinish;

    // images
    private Bitmap imageFile;
    private Uri file;

    /**
     * Tapping it opens the gallery picker; after a pick it shows the compressed, watermarked
     * bitmap that will be uploaded.
     */
    @BindView(R.id.ivUploadTraImage)
    ImageView ivUploadTraImage;

    // text inputs
    @BindView(R.id.input_layout_exPrice)
    TextInputLayout inputLayoutExPrice;
    /**
     * Hours are sent as typed; no check runs on this field, so an empty value is posted as an
     * empty string.
     */
    @BindView(R.id.input_Hours)
    EditText etHours;
    @BindView(R.id.et_brand)
    EditText etBrand;
    @BindView(R.id.et_model)
    EditText etModel;
    /**
     * Month and year are filled only from their picker screens; the text is just the chosen item's
     * name.
     */
    @BindView(R.id.et_month)
    EditText month;
    @BindView(R.id.et_year)
    EditText year;
    @BindView(R.id.input_RegNumber)
    EditText etRegNumber;
    @BindView(R.id.input_exPrice)
    EditText etExPrice;
    @BindView(R.id.input_layout_Hours)
    TextInputLayout inputLayoutDrivenHrs;
    @BindView(R.id.input_layout_RegNumber)
    TextInputLayout inputLayoutRegNumber;

    private ArrayAdapter<String> hpAdapter;

    private Tracker mTracker;
    /**
     * The four selections are null until their picker returns RESULT_OK with data; validattion
     * rejects any null one, and uploadTractor reads their ids or names.
     */
    private Brand selectedBrand;
    private Model selectedModel;
    private Month selectedMonth;
    private Year selectedYear;
    /**
     * Injected in onAttach through the app component; its id is posted as the seller.
     */
    @Inject
    User user;
    @Override
    public void onAttach(Context context) {
        ((AppController) context.getApplicationContext()).getAppComponent().inject(this);
        // Injection happens before super.onAttach, so user is set before onCreate and every later
        // callback.
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Requires the hosting application to be AppController.
        mTracker = ((AppController) activity.getApplication()).getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a picker activity also sends a screen view
        // hit.
        Log.i(TAG, "Setting screen name: " + TAG);
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sell_tractor, container, false);

        // Must run before any use of the @BindView fields below, which are null until bound.
        ButterKnife.bind(this, view);

        btnFinish = view.findViewById(R.id.btnFinish);
        btnFinish.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // validattion shows the message for the first failed check; the keyboard is hidden
                // and the upload started only when it returns true.
                if (validattion()) {
                    ((MainActivity) activity).hideSoftKeyboard();
                    uploadTractor();

                }
            }
        });

        // add text watchers
        etExPrice.addTextChangedListener(new MyTextWatcher(etExPrice));
        // The watcher acts only on the price field, so the hours and registration watchers
        // attached here do nothing on edits.
        etHours.addTextChangedListener(new MyTextWatcher(etHours));
        etRegNumber.addTextChangedListener(new MyTextWatcher(etRegNumber));


        //Upload tractor image from gallery
        ivUploadTraImage.setOnClickListener(v -> {
            // Request code 98 is matched in onActivityResult, which expects the picked image as a
            // Uri in the image extra.
            startActivityForResult(new Intent(getActivity(), GalleryImagesActivity.class), 98);
        });


        initListerner();
        ((MainActivity) activity).toolbar.setTitle(getString(R.string.sell_old_tractor));
        return view;
    }

    private void initListerner() {
        etBrand.setOnClickListener(v -> {
            Intent intent = new Intent(activity,
                    BrandSelectionActivity.class);
            // The old-tractor brand picker sends its result back under BRAND_SELECTION_REQ.
            intent.putExtra("type", BrandSelectionActivity.OLD_TRACTOR);
            startActivityForResult(intent, BrandSelectionActivity.BRAND_SELECTION_REQ);
        });
        etModel.setOnClickListener(v -> {
            // A model can only be chosen after a brand, because the brand is passed to
            // ModelSelectionActivity as the selectedBrand extra.
            if (selectedBrand != null) {

                Intent intent = new Intent(activity,
                        ModelSelectionActivity.class);
                intent.putExtra("selectedBrand", selectedBrand);
                startActivityForResult(intent, ModelSelectionActivity.MODEL_SELECTION_REQ);
            } else {
                Toast.makeText(activity, getString(R.string.please_select_brand), Toast.LENGTH_SHORT).show();
            }
        });

        month.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(),
                    MonthSelectionActivity.class);
            // Request code 80 leads to the month case in onActivityResult.
            startActivityForResult(intent, 80);
        });

        year.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(),
                    YearSelectionActivity.class);
            // Request code 85 leads to the year case.
            startActivityForResult(intent, 85);
        });
    }

    private void uploadTractor() {
        // The dialog shown here is dismissed in both the success and the error listener.
        showProgressDialog(getString(R.string.please_wait));
        JSONObject params = new JSONObject();
        try {
            // Assumes validattion passed, since every selection and imageFile are dereferenced
            // without null checks.
            params.put("manufacturer_id", selectedBrand.getId());
            params.put("model_id", selectedModel.getId());
            params.put("tractor_price", etExPrice.getText().toString());
            params.put("registration_number", etRegNumber.getText().toString());
            params.put("seller", user.getId());
            // The photo is the bitmap kept from the gallery result, turned into a request value by
            // ImageUtil.convert.
            params.put("tractor_image", ImageUtil.convert(imageFile));
            params.put("hours", etHours.getText().toString());
            // Year is sent by its name, while month is sent by its id.
            params.put("year", selectedYear.getName());
            params.put("month", selectedMonth.getId());

            // Posts to AppConfig.WEB_URL plus insert-old-tractor; Volley delivers both listeners
            // on the main thread.
            JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                    AppConfig.WEB_URL + "insert-old-tractor",
                    params,
                    jsonObject -> {
                        dismissProgressDialog();
                        Log.e(TAG, "onResponse: " + jsonObject.toString());
                        MyResponse response = new Gson().
                                fromJson(jsonObject.toString(), MyResponse.class);
                        // A reply flagged as an error shows its first message and keeps the form
                        // as it is, so the user can correct it and resend.
                        if (response.isError()) {
                            Toast.makeText(activity, response.getMsg().get(0), Toast.LENGTH_LONG).show();
                            return;
                        }
                        FragmentManager fragmentManager = getFragmentManager();
                        // Pops once per entry counted before the loop; for example, a count of 3
                        // gives three immediate pops and leaves the back stack empty.
                        int size = fragmentManager.getBackStackEntryCount();
                        for (int i = 0; i < size; i++) {
                            fragmentManager.popBackStackImmediate();
                        }
                        // get(0) assumes the reply carries at least one message; an empty message
                        // is simply not shown.
                        if (!response.getMsg().get(0).isEmpty()) {
                            Toast.makeText(activity, response.getMsg().get(0),
                                    Toast.LENGTH_LONG).show();
                        }

                        // Home replaces whatever is in containerView and is itself added to the
                        // back stack under TAG.
                        fragmentManager.beginTransaction()
                                .replace(activity.findViewById(R.id.containerView).getId(),
                                        new Home())
                                .addToBackStack(TAG)
                                .commit();
                    },
                    error -> {
                        // Any Volley error, such as no connection or a server error status, only
                        // shows a generic toast; the entered data stays in the form.
                        error.printStackTrace();
                        dismissProgressDialog();
                        Toast.makeText(activity, getString(R.string.something_went_wrong),
                                Toast.LENGTH_SHORT).show();
                    }
            );
            myReq.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(myReq, TAG_UPLOAD_TR);
        } catch (Exception e) {
            // Reached when building the request fails; the exception is only printed and no
            // request is queued.
            e.printStackTrace();
        }
    }

    /**
     * validating form
     */
    private boolean validattion() {

        // Checks run in a fixed order and stop at the first failure, so with a brand but no model
        // only Please Select Model appears. Price and registration failures have empty branches
        // because those validators already set an inline error and move focus.
        if (selectedBrand == null) {
            Snackbar.make(getView(), "Please Select Brand", Snackbar.LENGTH_SHORT).show();
        } else if (selectedModel == null) {
            Snackbar.make(getView(), "Please Select Model", Snackbar.LENGTH_SHORT).show();
        } else if (!validatePrice()) {

        } else if (selectedMonth == null) {
            Snackbar.make(getView(), "Please Select Month", Snackbar.LENGTH_SHORT).show();
        } else if (selectedYear == null) {
            Snackbar.make(getView(), "Please Select Year", Snackbar.LENGTH_SHORT).show();
        } else if (!validateRegNumber()) {

        } else if (imageFile == null) {
            Snackbar.make(getView(), "Please Select Image", Snackbar.LENGTH_SHORT).show();
        } else {
            // Clears any inline errors left from earlier failed attempts before reporting success.
            inputLayoutExPrice.setErrorEnabled(false);
            inputLayoutRegNumber.setErrorEnabled(false);
            return true;
        }
        return false;
    }

    /**
     * Validates Reg Number
     */
    private boolean validateRegNumber() {
        // Trimmed, so a value of only spaces counts as empty.
        if (etRegNumber.getText().toString().trim().isEmpty()) {
            inputLayoutRegNumber.setError(getString(R.string.err_msg_RegNumber));
            requestFocus(etRegNumber);
            return false;
        } else {
            inputLayoutRegNumber.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Validates ex-showroom price
     */
    private boolean validatePrice() {
        if (etExPrice.getText().toString().trim().isEmpty()) {
            inputLayoutExPrice.setError(getString(R.string.err_msg_exPrice));
            requestFocus(etExPrice);
            return false;
        } else {
            inputLayoutExPrice.setErrorEnabled(false);
            return true;
        }
    }

    private void requestFocus(View view) {

        // The keyboard is forced visible only if the view actually took focus.
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Handles results from the brand, model, month and year selection screens and the gallery
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled pickers leave the previous selection untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ModelSelectionActivity.MODEL_SELECTION_REQ:
                    // The model and brand cases do not check intent for null, unlike the others.
                    Model selectedModel = intent.getParcelableExtra("selectedModel");
                    // Stored even when the extra is missing, which leaves selectedModel null and
                    // the field text unchanged.
                    this.selectedModel = selectedModel;
                    if (selectedModel != null) {
                        etModel.setText(selectedModel.getName());
                    }
                    break;
                case BrandSelectionActivity.BRAND_SELECTION_REQ:
                    Brand selectedBrand = intent.getParcelableExtra("selectedBrand");
                    this.selectedBrand = selectedBrand;
                    if (selectedBrand != null) {
                        etBrand.setText(selectedBrand.getName());
                        // Picking a brand clears the model, so a model chosen under the previous
                        // brand is never submitted with the new one.
                        etModel.setText("");
                        this.selectedModel = null;
                    }
                    break;

                case 80:
                    if (intent != null) {
                        Month selectedMonth = intent.getParcelableExtra("selectedMonth");
                        // As with model and brand, a missing extra resets the selection to null
                        // without clearing the shown text.
                        this.selectedMonth = selectedMonth;
                        if (selectedMonth != null) {
                            month.setText(selectedMonth.getName());
                        }
                    }
                    break;

                case 85:
                    if (intent != null) {
                        Year selectedYear = intent.getParcelableExtra("selectedYear");
                        this.selectedYear = selectedYear;
                        if (selectedYear != null) {
                            year.setText(selectedYear.getName());
                        }
                    }
                    break;

                case 98:
                    if (intent != null) {
                        try {
                            // This first bitmap is replaced by the compressed one just below;
                            // only the loading step can throw here.
                            this.imageFile = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), (Uri) intent.getParcelableExtra("image"));
                            // Compression reads the file path of the picked Uri.
                            this.imageFile = SiliCompressor.with(getActivity())
                                    .getCompressBitmap(((Uri) intent.getParcelableExtra("image")).getPath());

                            ((MainActivity) this.activity).hideSoftKeyboard();
                            // Watermarked before display, so the preview shows exactly the bitmap
                            // that uploadTractor will send.
                            this.imageFile = ImageUtil.addWaterMark(getActivity(), this.imageFile);
                            this.ivUploadTraImage.setImageBitmap(this.imageFile);
                        } catch (Exception e) {
                            // On failure the toast appears and the preview is not updated.
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;


            }
        }
    }

    /**
     * defining custom text watcher to avoid checking all validations on text changed
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * The field this watcher was attached to; its id picks the validation in afterTextChanged.
         */
        private View view;

        public MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the price field revalidates while typing; for example, deleting its last digit
            // shows the price error at once. Other ids fall to default and do nothing.
            switch (view.getId()) {
                case R.id.input_exPrice:
                    validatePrice();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

}
