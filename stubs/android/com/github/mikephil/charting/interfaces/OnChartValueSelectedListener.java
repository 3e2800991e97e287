// Stand-in for the chart library's selection listener (own code written from the app's calls).
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex);

    void onNothingSelected();
}
