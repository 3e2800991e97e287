// Stand-in for the chart library's line-chart data (own code written from the app's calls).
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineData extends ChartData<LineDataSet> {

    public LineData(ArrayList<String> xVals, ArrayList<LineDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
