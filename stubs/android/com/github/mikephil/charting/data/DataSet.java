// Stand-in for the chart library's data-set base (own code written from the app's calls): entries plus colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class DataSet<T extends Entry> {

    private final ArrayList<T> yVals;
    private ArrayList<Integer> colors = new ArrayList<Integer>();

    /** The label would name the set in a legend, which is not drawn. */
    public DataSet(ArrayList<T> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<T>() : yVals;
        colors.add(0xFF8CEAFF);
    }

    public ArrayList<T> getYVals() {
        return yVals;
    }

    /** Colours are used in turn by entry position. */
    public void setColors(ArrayList<Integer> colors) {
        this.colors = colors;
    }

    public void setColor(int color) {
        colors = new ArrayList<Integer>();
        colors.add(color);
    }

    public int getColor(int index) {
        // Null or empty colours give the default colour here; the chart library would throw
        // instead.
        return colors == null || colors.isEmpty() ? 0xFF8CEAFF : colors.get(index % colors.size());
    }

    public float getYValueSum() {
        float sum = 0;
        for (T e : yVals) sum += Math.abs(e.getVal());
        return sum;
    }
}
