// Stand-in for MPAndroidChart's Description (the library is not served here): the chart's
// description label, which PieChart does not draw; the app only switches it off.
package com.github.mikephil.charting.components;

public class Description {
    public void setEnabled(boolean enabled) {
    }
}
