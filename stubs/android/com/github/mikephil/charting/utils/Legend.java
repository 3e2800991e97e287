// Stand-in for the chart library's legend settings (own code written from the app's calls); the charts here draw no legend.
package com.github.mikephil.charting.utils;

public class Legend {

    public enum LegendPosition { RIGHT_OF_CHART }

    /** No legend is drawn, so the position changes nothing. */
    public void setPosition(LegendPosition position) {
    }
}
