/*
 * Collects up to four photos for a tractor rental listing, stores them as Base64 JPEG text and
 * moves on to the next step of the flow. Tapping a slot sets one of four flags and opens a dialog.
 * The camera or gallery is then launched, after a permission request if needed, and the picked
 * image goes to uCrop. The crop result is decoded and encoded into the string for whichever slot's
 * flag is set. The camera target Uri is held in a field between launch and result. The Next button
 * needs the first two slots filled; it saves all four strings to shared preferences, and pressing
 * back removes them again.
 */
package com.beldatro.rent.rentTractorNewUi;

import android.Manifest;
import android.app.AlertDialog;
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
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.iceteck.silicompressorr.SiliCompressor;
import com.beldatro.BaseActivity;
import com.beldatro.Constants;
import com.beldatro.R;
import com.beldatro.rent.rentTractorNewUi.model.AddImplementPojo;
import com.beldatro.util.SharedPreferenceUtils;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class RentTractorImages extends BaseActivity {
    /**
     * These codes are used both for permission requests and for activity results, so both
     * callbacks switch on them. They must differ from UCrop.REQUEST_CROP, or the switch in
     * onActivityResult would have duplicate case labels and fail to compile.
     */
    protected static final int CAMERA_REQUEST = 0;
    protected static final int GALLERY_PICTURE = 1;
    private static final String TAG = RentTractorImages.class.getSimpleName();
    /**
     * Base name of the cache file that uCrop writes to, so every crop overwrites the same file.
     */
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
    /**
     * FileProvider Uri the camera writes the full photo into. It is set just before each capture
     * launch and read back in onActivityResult, so it must still hold the same value when the
     * camera returns.
     */
    private Uri file;
    private SharedPreferenceUtils sharedPref;
    /**
     * Last decoded crop. All four slot branches in handleCropResult share it.
     */
    private Bitmap croppedImage;
    private ImageView ivRentFirst, ivRentSecond, ivRentThird, ivRentFourth;

    /**
     * Base64 JPEG per slot. An empty string marks an unfilled slot, and the Next button checks
     * this only for the first two.
     */
    private String imageOne = "";
    private String imageTwo = "";
    private String imageThree = "";
    private String imageFour = "";

    /**
     * After any slot tap exactly one flag is true, and it decides which slot the next crop result
     * fills. All four start false.
     */
    private boolean imageFirst = false;
    private boolean imageSecond = false;
    private boolean imageThird = false;
    private boolean imageFourth = false;

    private HorizontalScrollView scrollView;

    private Button btnImageNext;

    private ArrayList<AddImplementPojo> imageslist;

    /**
     * Step indicator icons and labels for the whole rent flow, recolored once by iconColorChange.
     */
    private ImageView ivBrand, ivModel, ivYear, ivMonth, ivHours, ivImplement, ivImages;
    private TextView tvBrand, tvModel, tvYear, tvMonth, tvHours, tvImplement, tvImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rent_tractor_images);
        init();
        iconColorChange();

        // Posted with a 100 ms delay so the scroll runs after layout rather than inside onCreate,
        // bringing the rightmost step of the indicator into view.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);


        // Each of the four slot listeners clears the other three flags before opening the dialog,
        // so a crop can only land in the slot last tapped.
        ivRentFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    imageFirst = true;
                    imageSecond = false;
                    imageThird = false;
                    imageFourth = false;
                    displayImageSelectionDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        ivRentSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    imageFirst = false;
                    imageSecond = true;
                    imageThird = false;
                    imageFourth = false;
                    displayImageSelectionDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ivRentThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    imageFirst = false;
                    imageSecond = false;
                    imageThird = true;
                    imageFourth = false;
                    displayImageSelectionDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ivRentFourth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    imageFirst = false;
                    imageSecond = false;
                    imageThird = false;
                    imageFourth = true;
                    displayImageSelectionDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Only slots one and two are required; slots three and four may be saved as empty strings.
        btnImageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageOne.equalsIgnoreCase("") || imageTwo.equalsIgnoreCase("")) {
                    Toast.makeText(RentTractorImages.this, "Please click all pictures", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        sharedPref.setRentImage1(imageOne);
                        sharedPref.setRentImage2(imageTwo);
                        sharedPref.setRentImage3(imageThree);
                        sharedPref.setRentImage4(imageFour);
                        // The next screen is started with clear-top and clear-task flags while the
                        // images travel through shared preferences, not intent extras.
                        Intent intent = new Intent(RentTractorImages.this, RentTractorOther.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void displayImageSelectionDialog() {
        // The click handler matches these labels by text, so renaming a label means changing its
        // equals check too.
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    try {
                        // Only CAMERA is checked, but storage permissions are requested with it.
                        // The grant arrives in onRequestPermissionsResult, which then starts the
                        // capture itself.
                        if (ActivityCompat.checkSelfPermission(RentTractorImages.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(RentTractorImages.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_REQUEST);
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The authority is the package name plus ".fileprovider" and must
                            // match the provider declared for the app, or getUriForFile throws.
                            // requireNonNull turns a null output file into an exception. The catch
                            // below absorbs both and no camera opens.
                            file = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider",
                                    Objects.requireNonNull(Constants.getOutputMediaFile()));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
                            startActivityForResult(intent, CAMERA_REQUEST);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (items[item].equals("Choose from Library")) {
                    try {

                        if (ActivityCompat.checkSelfPermission(RentTractorImages.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(RentTractorImages.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_PICTURE);
                        } else {
                            // Picks from external image media and wraps the intent in a chooser
                            // titled "Select File".
                            Intent intent = new Intent(
                                    Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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
     * Re-launches the action the user chose once the permission is granted, so they do not have to
     * tap the slot again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST: {
                // The camera case requires both the first and second results to be granted,
                // matching the CAMERA and READ_EXTERNAL_STORAGE order of the request.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    file = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider",
                            Objects.requireNonNull(Constants.getOutputMediaFile()));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
                    startActivityForResult(intent, CAMERA_REQUEST);
                } else {
                    Toast.makeText(this, "Please allow permission!!!", Toast.LENGTH_LONG).show();
                }
                return;
            }

            case GALLERY_PICTURE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a granted gallery permission the pick intent is started directly,
                    // without the chooser or type filter used in the dialog path.
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    startActivityForResult(intent, GALLERY_PICTURE);
                } else {
                    Toast.makeText(this, "Please allow permission!!!", Toast.LENGTH_LONG).show();
                }


            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Three flows return here: the camera capture, the gallery pick and the uCrop screen,
        // whose result carries the final image.
        switch (requestCode) {
            case CAMERA_REQUEST:
                if (resultCode == RESULT_OK) {
                    try {
                        // The camera saved its photo to the Uri in file, so that same Uri is
                        // handed to the cropper. A cancelled capture skips cropping.
                        startCrop(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;

            case GALLERY_PICTURE:
                if (resultCode == RESULT_OK) {

                    try {
                        // Resolves the picked content Uri to a file path through the DATA column.
                        // loadInBackground is called directly here, so the query runs on the
                        // calling thread.
                        Uri selectedImage = data.getData();
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        CursorLoader cursorLoader = new CursorLoader(this, selectedImage, filePath, null, null, null);
                        Cursor cursor = cursorLoader.loadInBackground();
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        // A pick with no readable file (a cloud or document provider, scoped
                        // storage) is cropped from its content Uri.
                        startCrop(picturePath != null && new File(picturePath).canRead() ? Uri.parse("file://" + picturePath) : selectedImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // UCrop.getOutput reads the destination Uri from the result intent, and an
                    // error result carries a Throwable instead.
                    handleCropResult(UCrop.getOutput(data));
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    handleCropError(UCrop.getError(data));
                }
                break;

        }

    }

    /**
     * Sets a circular dimmed overlay with no frame or grid and writes the result as a PNG in the
     * cache directory. uCrop.start opens the crop screen, which answers with UCrop.REQUEST_CROP.
     */
    private void startCrop(@NonNull Uri uri) {
        try {
            UCrop.Options options = new UCrop.Options();
            options.setCircleDimmedLayer(true);
            options.setShowCropFrame(false);
            options.setShowCropGrid(false);
            String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME;
            destinationFileName += ".png";
            UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
            uCrop.withOptions(options);
            uCrop.start(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the cropped file and may shrink it, then updates only the slot whose flag is set:
     * its preview and its Base64 string. A null Uri shows a toast and leaves every slot unchanged.
     */
    private void handleCropResult(@Nullable Uri result) {
        if (result != null) {
            try {
                croppedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), result);
                // Large crops are recompressed before being encoded
                if (croppedImage.getRowBytes() > 5000) {
                    // Row bytes are width times bytes per pixel. With 4-byte ARGB_8888 pixels, a
                    // 1000-pixel-wide crop gives 4000 and is kept, while 1300 pixels give 5200 and
                    // are recompressed from the crop file's path.
                    croppedImage = SiliCompressor.with(RentTractorImages.this).getCompressBitmap(result.getPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (imageFirst) {
                ivRentFirst.setImageBitmap(croppedImage);

                // Quality 20 JPEG keeps the stored text small. Base64.DEFAULT adds a line break
                // every 76 output characters, and each 3 input bytes become 4 characters, so a
                // 3000-byte JPEG becomes 4000 characters plus breaks.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                croppedImage.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                byte[] image = stream.toByteArray();
                imageOne = Base64.encodeToString(image, Base64.DEFAULT);
            }

            if (imageSecond) {
                ivRentSecond.setImageBitmap(croppedImage);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                croppedImage.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                byte[] image = stream.toByteArray();
                imageTwo = Base64.encodeToString(image, Base64.DEFAULT);
            }

            if (imageThird) {
                ivRentThird.setImageBitmap(croppedImage);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                croppedImage.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                byte[] image = stream.toByteArray();
                imageThree = Base64.encodeToString(image, Base64.DEFAULT);
            }

            if (imageFourth) {
                ivRentFourth.setImageBitmap(croppedImage);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                croppedImage.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                byte[] image = stream.toByteArray();
                imageFour = Base64.encodeToString(image, Base64.DEFAULT);
            }


        } else {
            Toast.makeText(this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs the uCrop error and shows its message; a null throwable gets a generic toast instead.
     */
    private void handleCropError(@Nullable Throwable e) {
        if (e != null) {
            Log.e(TAG, "handleCropError: ", e);
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Binds every view field, so it must run after setContentView and before iconColorChange or
     * any listener setup that uses these fields.
     */
    private void init() {
        sharedPref = new SharedPreferenceUtils(this);
        scrollView = findViewById(R.id.sscroll);
        ivRentFirst = findViewById(R.id.iv_rent_first);
        ivRentSecond = findViewById(R.id.iv_rent_second);
        ivRentThird = findViewById(R.id.iv_rent_third);
        ivRentFourth = findViewById(R.id.iv_rent_fourth);
        btnImageNext = findViewById(R.id.btn_rent_image_next);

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

        ivImages = findViewById(R.id.iv_image);
        tvImage = findViewById(R.id.tv_image);
    }

    /**
     * Paints the seven step indicators red. On API 23 and above the color comes from
     * ContextCompat.getColor, and below it from Resources.getColor.
     */
    private void iconColorChange() {
        ivBrand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.brand_red));
        ivModel.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.model_red));
        ivYear.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.year_red));
        ivMonth.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.month_red));
        ivHours.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.hours_red));
        ivImplement.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.images_red));
        ivImages.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.images_red));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvBrand.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvModel.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvYear.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvMonth.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvHours.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvImplement.setTextColor(ContextCompat.getColor(this, R.color.red));
            tvImage.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tvBrand.setTextColor(getResources().getColor(R.color.red));
            tvModel.setTextColor(getResources().getColor(R.color.red));
            tvYear.setTextColor(getResources().getColor(R.color.red));
            tvMonth.setTextColor(getResources().getColor(R.color.red));
            tvHours.setTextColor(getResources().getColor(R.color.red));
            tvImplement.setTextColor(getResources().getColor(R.color.red));
            tvImage.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * super.onBackPressed runs first, but the removals below still execute. Each slot whose stored
     * value is non-empty is removed by a literal key name. These names must match the keys the
     * setRentImage setters write, or the old images stay stored.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!sharedPref.getRentImage1().isEmpty()) {
            sharedPref.removeKey("RENTIMAGE1");
        }
        if (!sharedPref.getRentImage2().isEmpty()) {
            sharedPref.removeKey("RENTIMAGE2");
        }
        if (!sharedPref.getRentImage3().isEmpty()) {
            sharedPref.removeKey("RENTIMAGE3");
        }
        if (!sharedPref.getRentImage4().isEmpty()) {
            sharedPref.removeKey("RENTIMAGE4");
        }
    }
}
