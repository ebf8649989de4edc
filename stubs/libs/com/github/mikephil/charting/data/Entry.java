// Stand-in for MPAndroidChart's Entry (the library is not served here): one chart value, as
// OnChartValueSelectedListener receives it (PieEntry holds the slice's value and label).
package com.github.mikephil.charting.data;

public class Entry {
}
