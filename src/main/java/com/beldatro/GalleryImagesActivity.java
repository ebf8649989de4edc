/*
 * Has no layout of its own. It opens the system picker as soon as it is created, copies the picked
 * image in onActivityResult, sets the result and then finishes. A cancelled pick or a copy that
 * throws IOException sets no result, so the caller sees RESULT_CANCELED.
 */
package com.beldatro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick one photo from the gallery and gives back a copy of it in the cache folder,
 * as a file:// Uri under "image", so that callers can read it by path.
 */
public class GalleryImagesActivity extends BaseActivity {

    public static final String EXTRA_IMAGE = "image";
    private static final int PICK_IMAGE_REQ = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted pick is copied; a back press in the picker goes straight to finish.
        if (resultCode == RESULT_OK) {
            try {
                File file = copyToCache(data.getData());
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE, Uri.fromFile(file)));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }

    private File copyToCache(Uri uri) throws IOException {
        File dir = new File(getCacheDir(), "gallery");
        dir.mkdirs();
        // The name comes from the current milliseconds, so each pick gets a new file in
        // cache/gallery.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // Both streams are closed by try-with-resources, also when the copy throws.
        try (InputStream input = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks and writes only the bytes each read returned, until read gives
            // -1 at end of stream.
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }
}
