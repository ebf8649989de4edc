// Stand-in for androidwm-light's Watermark (the library is not served here): draws the text once
// on a mutable copy of the background (the background itself is left as it is) at the text's
// relative position, colour, alpha clamped to 0..255 and size in sp, and hands the copy out from
// getOutputImage().
package com.watermark.androidwm_light;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import com.watermark.androidwm_light.bean.WatermarkText;

public class Watermark {
    private final Bitmap outputImage;

    Watermark(Context context, Bitmap backgroundImg, WatermarkText text) {
        outputImage = backgroundImg.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(text.getTextColor());
        paint.setAlpha(Math.max(0, Math.min(255, text.getTextAlpha())));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) text.getTextSize(),
                context.getResources().getDisplayMetrics()));
        float left = (float) (text.getPositionX() * outputImage.getWidth());
        float top = (float) (text.getPositionY() * outputImage.getHeight());
        new Canvas(outputImage).drawText(text.getText(), left, top - paint.getFontMetrics().ascent, paint);
    }

    public Bitmap getOutputImage() {
        return outputImage;
    }
}
