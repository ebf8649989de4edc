// Stand-in for androidwm-light's WatermarkBuilder (the library is not served here): collects the
// background bitmap and the watermark text, and makes the Watermark.
package com.watermark.androidwm_light;

import android.content.Context;
import android.graphics.Bitmap;

import com.watermark.androidwm_light.bean.WatermarkText;

public class WatermarkBuilder {
    private final Context context;
    private final Bitmap backgroundImg;
    private WatermarkText watermarkText;

    private WatermarkBuilder(Context context, Bitmap backgroundImg) {
        this.context = context;
        this.backgroundImg = backgroundImg;
    }

    public static WatermarkBuilder create(Context context, Bitmap backgroundImg) {
        return new WatermarkBuilder(context, backgroundImg);
    }

    public WatermarkBuilder loadWatermarkText(WatermarkText watermarkText) {
        this.watermarkText = watermarkText;
        return this;
    }

    /** The app draws the text once (false); the tiled look is not made here. */
    public WatermarkBuilder setTileMode(boolean tileMode) {
        return this;
    }

    public Watermark getWatermark() {
        return new Watermark(context, backgroundImg, watermarkText);
    }
}
