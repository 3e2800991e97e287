// Stand-in for the chart library's pie-chart data (own code written from the app's calls).
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieData extends ChartData<PieDataSet> {

    public PieData(ArrayList<String> xVals, PieDataSet dataSet) {
        super(xVals, listOf(dataSet));
    }
}
