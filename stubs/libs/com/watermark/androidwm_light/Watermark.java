// Stand-in for androidwm-light's Watermark (the library is not served here): draws the text on a
// mutable copy of the background (the background itself is left as it is) at the text's relative
// position, colour, alpha clamped to 0..255 and size in sp, once or tiled, and hands the copy out
// from getOutputImage().
package com.watermark.androidwm_light;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import com.watermark.androidwm_light.bean.WatermarkText;

public class Watermark {
    private final Bitmap outputImage;

    Watermark(Context context, Bitmap backgroundImg, WatermarkText text, boolean tileMode) {
        outputImage = backgroundImg.copy(Bitmap.Config.ARGB_8888, true);
        if (text == null || text.getText() == null || text.getText().isEmpty()) return;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(text.getTextColor());
        paint.setAlpha(Math.max(0, Math.min(255, text.getTextAlpha())));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) text.getTextSize(),
                context.getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textWidth = paint.measureText(text.getText());
        float textHeight = metrics.descent - metrics.ascent;

        Canvas canvas = new Canvas(outputImage);
        float left = (float) (text.getPositionX() * outputImage.getWidth());
        float top = (float) (text.getPositionY() * outputImage.getHeight());
        if (!tileMode) {
            canvas.drawText(text.getText(), left, top - metrics.ascent, paint);
            return;
        }
        float stepX = textWidth * 1.5f, stepY = textHeight * 2f;
        float startX = left % stepX - stepX, startY = top % stepY - stepY;
        for (float y = startY; y < outputImage.getHeight(); y += stepY) {
            for (float x = startX; x < outputImage.getWidth(); x += stepX) {
                canvas.drawText(text.getText(), x, y - metrics.ascent, paint);
            }
        }
    }

    public Bitmap getOutputImage() {
        return outputImage;
    }
}
