// Stand-in for the chart library's y-axis labels (own code written from the app's calls).
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class YLabels extends LabelBase {

    private int labelCount = 6;
    private boolean separateThousands = true;

    public void setLabelCount(int count) {
        labelCount = Math.max(2, Math.min(25, count));
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setSeparateThousands(boolean separate) {
        separateThousands = separate;
    }

    public String format(float value) {
        return new DecimalFormat(separateThousands ? "#,##0.##" : "0.##").format(value);
    }
}
