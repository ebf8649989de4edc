// Stand-in for MPAndroidChart's Highlight (the library is not served here): a selected slice, by
// its index (x) in the data set.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;

    public Highlight(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
