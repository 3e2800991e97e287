// Stand-in for the chart library's x-axis labels (own code written from the app's calls).
package com.github.mikephil.charting.utils;

public class XLabels extends LabelBase {

    public enum XLabelPosition { TOP, BOTTOM }

    private XLabelPosition position = XLabelPosition.TOP;
    private boolean avoidFirstLastClipping;

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }

    public XLabelPosition getPosition() {
        return position;
    }

    /** Labels are always centred on their x position, so this changes nothing. */
    public void setCenterXLabelText(boolean center) {
    }

    /** Keeps the first and last label inside the chart. */
    public void setAvoidFirstLastClipping(boolean avoid) {
        avoidFirstLastClipping = avoid;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return avoidFirstLastClipping;
    }
}
