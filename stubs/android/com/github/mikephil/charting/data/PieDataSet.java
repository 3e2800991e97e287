// Stand-in for the chart library's pie data set (own code written from the app's calls).
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieDataSet extends DataSet<Entry> {

    private float sliceSpace = 0f;

    public PieDataSet(ArrayList<Entry> yVals, String label) {
        super(yVals, label);
    }

    /** Gap between slices in degrees. */
    public void setSliceSpace(float degrees) {
        sliceSpace = Math.max(0f, Math.min(45f, degrees));
    }

    public float getSliceSpace() {
        return sliceSpace;
    }
}
