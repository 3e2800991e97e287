// Stand-in for the chart library's bar data set (own code written from the app's calls).
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarDataSet extends DataSet<BarEntry> {

    private float barSpacePercent = 15f;
    private int highLightColor = 0xFF000000;
    private int highLightAlpha = 120;

    public BarDataSet(ArrayList<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** Gap between bars, as a percentage of each bar's slot. */
    public void setBarSpacePercent(float percent) {
        barSpacePercent = percent;
    }

    public float getBarSpacePercent() {
        return barSpacePercent;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setHighLightAlpha(int alpha) {
        highLightAlpha = alpha;
    }

    public int getHighLightColor() {
        return (highLightColor & 0x00FFFFFF) | (highLightAlpha << 24);
    }
}
