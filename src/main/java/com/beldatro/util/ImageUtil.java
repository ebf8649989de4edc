/*
 * Converts images between Bitmaps and Base64 data-URI strings, and stamps a fixed text watermark
 * on a resized copy of an image. The two convert overloads work independently of each other.
 * addWaterMark only rescales the Bitmap and then hands it to the watermark library.
 */
package com.beldatro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.watermark.androidwm_light.WatermarkBuilder;
import com.watermark.androidwm_light.bean.WatermarkText;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    /**
     * The output is 1080 by 800 for landscape sources and 800 by 1080 otherwise, including square
     * ones, so the source aspect ratio is not kept.
     */
    static final int WATERMARK_HEIGHT = 800;
    static final int WATERMARK_WIDTH = 1080;

    /**
     * Convert Base64 to Bitmap
     */
    public static Bitmap convert(String base64Image) throws IllegalArgumentException {
        // Drops any data-URI prefix up to the first comma. With no comma, indexOf gives -1 and
        // substring(0) keeps the whole string.
        int prefixidx = base64Image.indexOf(",");
        String basedata = base64Image.substring(prefixidx + 1);
        byte[] decodedString = Base64.decode(basedata, Base64.DEFAULT);
        // Returns null, rather than throwing, when the decoded bytes are not a readable image.
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

    }

    /**
     * Convert Bitmap to base 64
     */
    public static String convert(Bitmap imageBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.PNG, 40, bytes);
        return "data:image/png;base64," + Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }


   public static Bitmap addWaterMark(Context context, Bitmap src) {
       boolean isLandscape = src.getWidth() > src.getHeight();
       if (isLandscape) {
            src = Bitmap.createScaledBitmap(src, WATERMARK_WIDTH, WATERMARK_HEIGHT, true);
       } else {
           src = Bitmap.createScaledBitmap(src, WATERMARK_HEIGHT, WATERMARK_WIDTH, true);
       }

       WatermarkText text = new WatermarkText("KhetiGaadi").setPositionX(0.4)
               .setPositionY(0.8)
               .setTextColor(Color.WHITE)
               .setTextAlpha(400)
               .setTextSize(22);

       return  WatermarkBuilder.create(context, src)
                .loadWatermarkText(text)
                .setTileMode(false)
                .getWatermark()
                .getOutputImage();
    }
}
