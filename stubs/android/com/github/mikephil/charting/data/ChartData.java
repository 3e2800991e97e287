// Stand-in for the chart library's chart-data base (own code written from the app's calls): x labels and data sets.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class ChartData<T extends DataSet<? extends Entry>> {

    private final ArrayList<String> xVals;
    private final ArrayList<T> dataSets;

    public ChartData(ArrayList<String> xVals, ArrayList<T> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    static <T> ArrayList<T> listOf(T item) {
        ArrayList<T> list = new ArrayList<T>();
        if (item != null) list.add(item);
        return list;
    }

    public ArrayList<T> getDataSets() {
        return dataSets;
    }

    public String getXVal(int index) {
        return index >= 0 && index < xVals.size() && xVals.get(index) != null ? xVals.get(index) : "";
    }

    /** Number of x positions: the labels, or more if an entry lies past them. */
    public int getXValCount() {
        // The library's count is just the number of labels; here an entry past the last label
        // widens the axis instead.
        int count = xVals.size();
        for (T set : dataSets)
            for (Entry e : set.getYVals()) count = Math.max(count, e.getXIndex() + 1);
        return count;
    }

    public int getYValCount() {
        int count = 0;
        for (T set : dataSets) count += set.getYVals().size();
        return count;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T set : dataSets)
            for (Entry e : set.getYVals()) min = Math.min(min, e.getVal());
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T set : dataSets)
            for (Entry e : set.getYVals()) max = Math.max(max, e.getVal());
        return max == -Float.MAX_VALUE ? 0f : max;
    }
}
