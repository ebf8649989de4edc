// Stand-in for MPAndroidChart's Legend (the library is not served here): the chart's legend,
// which PieChart does not draw; the app only switches it off.
package com.github.mikephil.charting.components;

public class Legend {
    public void setEnabled(boolean enabled) {
    }
}
