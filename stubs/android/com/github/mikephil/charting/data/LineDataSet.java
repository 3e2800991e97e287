// Stand-in for the chart library's line data set (own code written from the app's calls).
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineDataSet extends DataSet<Entry> {

    private float lineWidth = 1f;
    private float circleSize = 4f;
    private ArrayList<Integer> circleColors;

    public LineDataSet(ArrayList<Entry> yVals, String label) {
        super(yVals, label);
    }

    /** Width in dp. */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** Diameter of the point circles in dp. */
    public void setCircleSize(float size) {
        circleSize = size;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public void setCircleColors(ArrayList<Integer> colors) {
        circleColors = colors;
    }

    /** Circle colour by entry position; the line colour when no circle colours are set. */
    public int getCircleColor(int index) {
        return circleColors == null || circleColors.isEmpty() ? getColor(0) : circleColors.get(index % circleColors.size());
    }
}
