// Stand-in for the chart library's bar-chart data (own code written from the app's calls).
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarData extends ChartData<BarDataSet> {

    public BarData(ArrayList<String> xVals, BarDataSet dataSet) {
        super(xVals, listOf(dataSet));
    }
}
