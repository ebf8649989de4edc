/*
 * Collects the implements a seller offers with a rented tractor, up to five, each with a type, a
 * rent rate, a rate unit and a cropped photo, and uploads each one to the server as it is added.
 * Tapping the add card opens a dialog. Its type field gets its value from TypeSelectionActivity,
 * and its image comes from the camera or gallery, then passes through uCrop into imageFile. The
 * add button validates the dialog, compresses the photo and posts a multipart request. The
 * server's reply becomes an AddImplementPojo appended to alAddImpl. Continue stores that list as
 * JSON in shared preferences and opens RentTractorImages for the tractor photos, while the close
 * menu clears the stored rent draft and returns to MainActivity.
 */
package com.beldatro.rent.rentTractorNewUi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.beldatro.common.activities.TypeSelectionActivity;
import com.beldatro.model.Type;
import com.beldatro.rent.rentTractorNewUi.adapter.AddImplementAdapter;
import com.beldatro.rent.rentTractorNewUi.model.AddImplementPojo;
import com.beldatro.util.SharedPreferenceUtils;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentTractorImplement extends BaseActivity {
    /**
     * Serves as both the permission request code and the activity request code, so
     * onRequestPermissionsResult and onActivityResult both branch on it.
     */
    protected static final int CAMERA_REQUEST = 0;
    /**
     * Like CAMERA_REQUEST, this is shared by the permission callback and the activity result
     * switch.
     */
    protected static final int GALLERY_PICTURE = 1;
    /**
     * Base name of the crop output in the cache directory; every crop writes to the same
     * "SampleCropImage.png", replacing the previous one.
     */
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
    private static final String TAG = RentTractorImplement.class.getSimpleName();
    /**
     * Set to imageFile while uploadImplement compresses it, and cleared after the dialog's add.
     */
    Bitmap bm;
    /**
     * The cropped photo for the implement being added in the open dialog. validattion requires it
     * to be non-null, and it is reset to null after each add, so the next dialog needs a fresh
     * picture.
     */
    Bitmap imageFile;
    /**
     * Root view handed to noInternetConnection when the add button is pressed offline.
     */
    View vParent;
    /**
     * Implement type id from the last TypeSelectionActivity result, sent as implement_type_id. It
     * is not reset between dialogs, so it keeps the previous selection until a new one arrives.
     */
    private int implementTypeId;
    private Toolbar toolbar;
    private TextView toolbarTitle, tvBrand, tvModel, tvYear, tvMonth, tvHours, tvImplement, ivBackArrow;
    private HorizontalScrollView scrollView;
    private ImageView ivBrand, ivModel, ivYear, ivMonth, ivHours, ivImplement, ivImplementImage;
    private CardView cvAddImplement, cvContinueRentList;
    /**
     * Content URI given to the camera as EXTRA_OUTPUT. It is read again in onActivityResult to
     * start the crop, so it must hold between the launch and the result.
     */
    private Uri file;
    private TextInputLayout tilRent;
    private EditText etImplType, etRent;
    private RecyclerView rvImplementList;
    /**
     * Implements the server has accepted, in upload order. The adapter shares this list, it is
     * capped at five by hiding the add card, and it is serialized on continue.
     */
    private ArrayList<AddImplementPojo> alAddImpl = new ArrayList<>();
    private AddImplementAdapter addImplementAdapter;
    private SharedPreferenceUtils sharedPref;
    private Spinner spPerRent;
    private Button dialogAddImplement;
    /**
     * The app's shared queue, set on every upload. The success handler clears this queue's cache.
     */
    private RequestQueue rQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_tractor_implement);
        // Must run before setSupportActionBar and the other setup, because toolbar, scrollView and
        // the cards are null until init binds them.
        init();
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        toolbarTitle.setText(getString(R.string.rentTractor));
        // Paints every step indicator red before the scroll below brings the last one into view.
        iconColorChange();
        // Delayed by 100 ms so the scroll view has been laid out before it scrolls to its right
        // end; scrolling immediately could happen before the content has a width.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
        if (alAddImpl.size() == 5)
            cvAddImplement.setVisibility(View.GONE);
        // The adapter receives the same list instance, so the notifyDataSetChanged in the upload
        // handler shows each appended item without a new adapter.
        addImplementAdapter = new AddImplementAdapter(this, alAddImpl);
        sharedPref = new SharedPreferenceUtils(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvImplementList.setLayoutManager(layoutManager);
        rvImplementList.setItemAnimator(new DefaultItemAnimator());
        rvImplementList.setAdapter(addImplementAdapter);

        // Every tap builds a new dialog and rebinds the shared dialog fields (ivImplementImage,
        // etImplType, etRent, spPerRent). onActivityResult and handleCropResult therefore write
        // into whichever dialog is open now.
        cvAddImplement.setOnClickListener(view -> {
            Dialog dialog = new Dialog(RentTractorImplement.this);
            dialog.setContentView(R.layout.add_implement_item);
            dialog.setCanceledOnTouchOutside(false);
            ivImplementImage = dialog.findViewById(R.id.ivImplement);
            // In the dialog layout this id belongs to the back control; tapping it closes the
            // dialog without uploading anything.
            ivBackArrow = dialog.findViewById(R.id.toolbarTitle);
            etImplType = dialog.findViewById(R.id.et_type);
            tilRent = dialog.findViewById(R.id.input_layout_rent);
            etRent = dialog.findViewById(R.id.et_rent);
            spPerRent = dialog.findViewById(R.id.spPerRent);
            dialogAddImplement = dialog.findViewById(R.id.add_impl_item);
            etImplType.requestFocus();
            ivBackArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Launches the type picker with request code 49; onActivityResult fills this field and
            // implementTypeId from its result.
            etImplType.setOnClickListener(v -> {
                Intent in = new Intent(RentTractorImplement.this, TypeSelectionActivity.class);
                startActivityForResult(in, 49);
            });
            ivImplementImage.setOnClickListener(v -> displayImageSelectionDialog());
            dialogAddImplement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation runs first, then the connectivity check. Only when both pass does
                    // the upload start and the dialog close at once; the server's answer later
                    // appends the item, and the progress dialog is closed in the success handler.
                    if (validattion()) {
                        if (Constants.isConnectionAvailable(RentTractorImplement.this)) {
                            showProgressDialog(getString(R.string.please_wait));
                            uploadImplement();
                            // uploadImplement has already turned the bitmap into a byte array
                            // synchronously, so clearing the image here does not affect the
                            // request in flight and forces a new photo for the next implement.
                            imageFile = null;
                            bm = null;
                            dialog.dismiss();
                        } else {
                            noInternetConnection(vParent);
                        }
                    }
                }
            });
            dialog.show();
            // The size is applied after show so the dialog's window exists, making the dialog fill
            // the screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        });
        cvContinueRentList.setOnClickListener(view -> {
            // Continuing needs at least one uploaded implement; an empty list only shows a toast.
            if (alAddImpl.size() != 0) {
                Gson gson = new Gson();
                // Gson writes the list as a JSON array into preferences for RentTractorOther,
                // after the photo step. onBackPressed and quitRentFlow remove this entry again.
                String jsonText = gson.toJson(alAddImpl);
                sharedPref.setImplementImageList(jsonText);
                Intent intent = new Intent(RentTractorImplement.this, RentTractorImages.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                Toast.makeText(RentTractorImplement.this, R.string.add_implements, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks the type, then the rent, then the image, and stops at the first gap with its own
     * toast. For example, if the type is filled and the rent is empty, only the rent message
     * appears and the method returns false even if no image is set.
     */
    final boolean validattion() {
        if (etImplType.getText().toString().isEmpty()) {
            Toast.makeText(RentTractorImplement.this, getString(R.string.pleaseSelectImplement), Toast.LENGTH_SHORT).show();
        } else if (etRent.getText().toString().isEmpty()) {
            Toast.makeText(RentTractorImplement.this, getString(R.string.err_msg_rentPerHrs), Toast.LENGTH_SHORT).show();
        } else if (imageFile == null) {
            Toast.makeText(RentTractorImplement.this, getString(R.string.pleaseSelectImage), Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Reads the dialog values, maps the spinner to a rate_per code and compresses imageFile to
     * JPEG bytes, then hands everything to sendImplData. The rent is sent exactly as typed, with
     * no parsing.
     */
    public void uploadImplement() {
        String implementType = etImplType.getText().toString();
        String rentPerHours = etRent.getText().toString();
        String perRentStr;
        // Spinner position 0 sends "4"; any other position sends "3".
        if (spPerRent.getSelectedItemPosition() == 0) {
            perRentStr = "4";
        } else {
            perRentStr = "3";
        }
        bm = imageFile;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 20 of 100 keeps the upload small at the cost of detail; validattion has already
        // ensured imageFile is not null here.
        bm.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        sendImplData(implementTypeId, implementType, rentPerHours, perRentStr, byteArray);
    }

    /**
     * Offers camera, gallery or cancel, matching the choice by its label text. If the needed
     * permission is missing it only asks for it, and onRequestPermissionsResult starts the camera
     * or gallery once it is granted. Any exception in either path is printed and nothing is
     * launched.
     */
    private void displayImageSelectionDialog() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(RentTractorImplement.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    try {
                        // Only CAMERA is checked here, but the request asks for camera and both
                        // storage permissions together under CAMERA_REQUEST.
                        if ((ActivityCompat.checkSelfPermission(RentTractorImplement.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        ) {
                            ActivityCompat.requestPermissions(RentTractorImplement.this,
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_REQUEST);

                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The authority is the package name plus ".fileprovider".
                            // requireNonNull throws if Constants.getOutputMediaFile returns null,
                            // and the catch below only prints it, so no camera opens.
                            file = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", Objects.requireNonNull(Constants.getOutputMediaFile()));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
                            startActivityForResult(intent, CAMERA_REQUEST);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (items[item].equals("Choose from Library")) {
                    try {
                        if (
                                (ActivityCompat.checkSelfPermission(RentTractorImplement.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                            ActivityCompat.requestPermissions(RentTractorImplement.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    GALLERY_PICTURE);

                        } else {
                            // ACTION_PICK on the external images collection, shown through a
                            // chooser; the result arrives under GALLERY_PICTURE.
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, "Select File"), GALLERY_PICTURE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Relaunches the action that asked for permission once it is granted. The camera case needs
     * the first two results, camera and read storage, to be granted; the gallery case checks only
     * the first. Any refusal shows a toast and launches nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    file = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", Objects.requireNonNull(Constants.getOutputMediaFile()));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
                    startActivityForResult(intent, CAMERA_REQUEST);
                } else {
                    Toast.makeText(this, "Please allow permission!!!", Toast.LENGTH_LONG).show();
                }
                break;
            case GALLERY_PICTURE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This relaunch uses a bare ACTION_PICK without the image type or chooser that
                    // the dialog path adds.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_PICTURE);
                } else {
                    Toast.makeText(this, "Please allow permission!!!", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles results only when they are RESULT_OK: a camera shot is cropped from file, a gallery
     * pick is resolved to a path and cropped, code 49 fills the type, and a finished crop is
     * loaded as the image. uCrop failures come back with their own result code and are reported
     * separately.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            hideSoftKeyboard(this);
            Uri uri = null;
            switch (requestCode) {
                case CAMERA_REQUEST:
                    try {
                        startCrop(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GALLERY_PICTURE:
                    try {
                        uri = data.getData();
                        String[] projection = {MediaStore.Images.Media.DATA};
                        Cursor cursor = new CursorLoader(this, uri, projection, null, null, null)
                                .loadInBackground();
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String imgDecodableString = cursor.getString(column_index);
                        cursor.close();
                        // A pick with no readable file (a cloud or document provider, scoped
                        // storage) is cropped from its content Uri.
                        Uri fPath = imgDecodableString != null && new File(imgDecodableString).canRead() ? Uri.parse("file://" + imgDecodableString) : uri;
                        startCrop(fPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 49:
                    if (data != null) {
                        // The picker returns a Type parcelable under "selectedType"; its name is
                        // shown and its id goes into implementTypeId, used by uploadImplement.
                        Type type = data.getParcelableExtra("selectedType");
                        if (type != null) {
                            etImplType.setText(type.getName());
                            implementTypeId = type.getId();
                        }
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    if (data != null) {
                        handleCropResult(UCrop.getOutput(data));
                    }
                    break;
            }
            hideSoftKeyboard(this);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(UCrop.getError(data));
        }
    }

    /**
     * Configures a circular dimmed overlay with no frame or grid and writes the output into the
     * cache directory. uCrop returns to onActivityResult with UCrop.REQUEST_CROP, where
     * handleCropResult loads the file.
     */
    private void startCrop(@NonNull Uri uri) {
        try {
            UCrop.Options options = new UCrop.Options();
            options.setCircleDimmedLayer(true);
            options.setShowCropFrame(false);
            options.setShowCropGrid(false);

            String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME + ".png";
            UCrop ucrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
            ucrop.withOptions(options);
            ucrop.start(RentTractorImplement.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the cropped file into imageFile and shows it in the dialog. If decoding throws,
     * imageFile keeps its earlier value, which may be null, and that value is still shown.
     */
    private void handleCropResult(@Nullable Uri resultUri) {
        if (resultUri != null) {
            try {
                imageFile = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                // getRowBytes is the bytes in one pixel row. At 4 bytes per pixel, a 1250 px wide
                // image gives 5000 and is kept as decoded, while 1251 px gives 5004 and is
                // recompressed by SiliCompressor from the file path.
                if (imageFile.getRowBytes() > 5000) {
                    imageFile = SiliCompressor.with(this).getCompressBitmap(resultUri.getPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ivImplementImage.setImageBitmap(imageFile);
        }
    }

    /**
     * A null throwable from uCrop gets a generic message; otherwise the error is logged and its
     * message is shown.
     */
    private void handleCropError(@Nullable Throwable t) {
        if (t != null) {
            Log.e(TAG, "handleCropError: ", t);
            Toast.makeText(RentTractorImplement.this, t.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(RentTractorImplement.this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only ever reveals the add card when the count drops below five; it never hides it, which is
     * done in the upload handler when the count reaches five.
     */
    public void arraySize(int size) {
        if (size < 5)
            cvAddImplement.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the main layout's views; toolbarTitle is looked up inside the toolbar, not the whole
     * layout.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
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
        scrollView = findViewById(R.id.sscroll);
        cvAddImplement = findViewById(R.id.cv_add_impl);
        rvImplementList = findViewById(R.id.rv_implement_list);
        cvContinueRentList = findViewById(R.id.cv_continue_rent_list);
    }

    /**
     * Sets all six step icons and labels to their red drawables and color. The SDK branch picks
     * the color lookup available on the running version, and both branches apply the same color
     * resource.
     */
    private void iconColorChange() {
        ivBrand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.brand_red));
        ivModel.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.model_red));
        ivYear.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.year_red));
        ivMonth.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.month_red));
        ivHours.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.hours_red));
        ivImplement.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.images_red));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvBrand.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvModel.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvYear.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvMonth.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvHours.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvImplement.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tvBrand.setTextColor(getResources().getColor(R.color.red));
            tvModel.setTextColor(getResources().getColor(R.color.red));
            tvYear.setTextColor(getResources().getColor(R.color.red));
            tvMonth.setTextColor(getResources().getColor(R.color.red));
            tvHours.setTextColor(getResources().getColor(R.color.red));
            tvImplement.setTextColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.close_button_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the close button goes to the default handling, which includes the
        // toolbar's home action.
        if (item.getItemId() != R.id.menu_close) {
            return super.onOptionsItemSelected(item);
        }
        showAlerDialog();
        return true;
    }

    /**
     * Asks for confirmation before quitting; Yes clears the draft through quitRentFlow, and No
     * only closes the prompt.
     */
    private void showAlerDialog() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(RentTractorImplement.this);
        builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_quit));
        builder.setCancelable(true);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        quitRentFlow();
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //   Action for 'NO' Button
                        dialog.cancel();

                    }
                });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removes each stored rent-draft entry that is present: the implement list, hour, month, year,
     * model id and brand id. It then opens MainActivity with extra "Check" set to "1" on a cleared
     * task and finishes this screen.
     */
    private void quitRentFlow() {
        if (sharedPref.getImplementImageList() != null) {
            sharedPref.removeKey("IMPLEMENTIMAGELIST");
        }
        if (!sharedPref.getRentHour().isEmpty()) {
            sharedPref.removeKey("RENTHOUR");
        }
        if (!sharedPref.getRentMonth().isEmpty()) {
            sharedPref.removeKey("RENTMONTH");
        }
        if (!sharedPref.getRentYear().isEmpty()) {
            sharedPref.removeKey("RENTYEAR");
        }
        if (!sharedPref.getRentModelId().isEmpty()) {
            sharedPref.removeKey("RENTMODELID");
        }
        if (!sharedPref.getRentBrandId().isEmpty()) {
            sharedPref.removeKey("RENTBRANDID");
        }

        Intent intent = new Intent(RentTractorImplement.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("Check", "1");
        startActivity(intent);
        finish();
    }

    /**
     * Leaving by back discards only the stored implement list; the other rent entries stay, unlike
     * in quitRentFlow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (sharedPref.getImplementImageList() != null) {
            sharedPref.removeKey("IMPLEMENTIMAGELIST");

        }
    }

    /**
     * Posts one implement as multipart to AppConfig.URL plus the upload path. The form fields come
     * from getParams, the photo from getByteData, and the Authorization header from the stored
     * TOKEN_ID, which is empty if none is stored. On success, the reply's data object becomes a
     * list item, and the add card hides once there are five.
     */
    private void sendImplData(final int implType_id, final String implementType, final String rentPerHours, final String perRentStr, final byte[] bytesImage) {
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, AppConfig.URL + "implement/type/rent/upload/images",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        Log.d("ressssssoo", new String(response.data));
                        rQueue.getCache().clear();
                        try {
                            JSONObject obj = new JSONObject(new String(response.data));
                            // The server signals failure with "error": true. In that case its
                            // messages are shown, or on a JSON parse error a generic one; nothing
                            // is appended and the progress dialog is closed.
                            boolean success = !obj.getBoolean("error");
                            if (success) {
                                JSONObject data = obj.getJSONObject("data");
                                JSONObject others = obj.getJSONObject("others");
                                // The server's base path for implement images is saved so saved
                                // image names can be turned into full paths.
                                String rentTractorImplementPath = others.getString("rentTractorImplementTypeImagePath");
                                sharedPref.setImplementTypeImagePath(rentTractorImplementPath);
                                AddImplementPojo addImplementPojo = new AddImplementPojo();
                                addImplementPojo.setImplement_type_id(data.getInt("implement_type_id"));
                                addImplementPojo.setImplement_type_name(data.getString("implement_type_name"));
                                addImplementPojo.setImage(data.getString("image"));
                                addImplementPojo.setRate(data.getString("rate"));
                                JSONObject unit = data.getJSONObject("unit");
                                addImplementPojo.setUnit_id(unit.getString("unit_id"));
                                addImplementPojo.setUnit_name(unit.getString("unit_name"));
                                alAddImpl.add(addImplementPojo);
                                addImplementAdapter.notifyDataSetChanged();
                                dismissProgressDialog();
                                // Reaching five items hides the add card, enforcing the cap;
                                // arraySize can show it again.
                                if (alAddImpl.size() == 5) {
                                    cvAddImplement.setVisibility(View.GONE);
                                }
                            } else {
                                JSONArray message = obj.getJSONArray("message");
                                for (int i = 0; i < message.length(); i++) {
                                    Toast.makeText(RentTractorImplement.this, message.getString(i), Toast.LENGTH_LONG).show();
                                }
                                dismissProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures close the progress dialog and show a generic
                        // message (Volley's own message is null for timeouts and HTTP errors).
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("implement_type_id", String.valueOf(implType_id));
                params.put("implement_type_name", implementType);
                params.put("rate", rentPerHours);
                params.put("rate_per", perRentStr);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                //add your headers here
                String tokenId = SharedPreferenceUtils.getInstance(RentTractorImplement.this).getStringValue("TOKEN_ID", "");
                headers.put("Authorization", tokenId);
                return headers;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // Names the uploaded part after the current time in milliseconds, for example
                // "1700000000000.png", so each upload gets a distinct file name.
                long imagename = System.currentTimeMillis();
                params.put("image_name", new DataPart(imagename + ".png", bytesImage));
                return params;
            }
        };
        // Allows 200000 ms, that is 200 seconds, for the first attempt, with Volley's default
        // retry count and backoff multiplier.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(200000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The app's shared queue is used, so no upload starts threads of its own; the response
        // handler uses this field to clear that queue's cache.
        rQueue = AppController.getInstance().getRequestQueue();
        rQueue.add(volleyMultipartRequest);
    }
}
