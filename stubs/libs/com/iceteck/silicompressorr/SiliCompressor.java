// Stand-in for SiliCompressor (the library is not served here): getCompressBitmap reads an image
// file and returns it scaled down, keeping its proportions, so that it fits in MAX_WIDTH x
// MAX_HEIGHT (either orientation); smaller images come back at their own size.
package com.iceteck.silicompressorr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SiliCompressor {
    private static final int MAX_WIDTH = 1024;
    private static final int MAX_HEIGHT = 768;

    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /** imagePath is a file path. */
    public Bitmap getCompressBitmap(String imagePath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = new FileInputStream(imagePath);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int width = options.outWidth, height = options.outHeight;
        if (width <= 0 || height <= 0) throw new IOException("Not an image: " + imagePath);
        int maxLong = Math.max(MAX_WIDTH, MAX_HEIGHT), maxShort = Math.min(MAX_WIDTH, MAX_HEIGHT);
        float scale = Math.min(1f, Math.min((float) maxLong / Math.max(width, height), (float) maxShort / Math.min(width, height)));
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));

        options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= targetWidth && height / (options.inSampleSize * 2) >= targetHeight) {
            options.inSampleSize *= 2;
        }
        in = new FileInputStream(imagePath);
        Bitmap decoded;
        try {
            decoded = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (decoded == null) throw new IOException("Could not decode " + imagePath);
        if (decoded.getWidth() == targetWidth && decoded.getHeight() == targetHeight) return decoded;
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);
        if (scaled != decoded) decoded.recycle();
        return scaled;
    }
}
