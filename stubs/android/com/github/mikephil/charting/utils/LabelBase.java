// Stand-in for the chart library's axis-label base (own code written from the app's calls): text looks.
package com.github.mikephil.charting.utils;

import android.graphics.Paint;
import android.graphics.Typeface;

public abstract class LabelBase {

    private float textSize = 10f;
    private int textColor = 0xFF000000;
    private Typeface typeface;

    /** Size in dp. */
    public void setTextSize(float size) {
        textSize = Math.max(6f, Math.min(24f, size));
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTypeface(Typeface tf) {
        typeface = tf;
    }

    /** Puts this label style on the paint; density turns dp into pixels. */
    public void apply(Paint paint, float density) {
        paint.setTextSize(textSize * density);
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        paint.setStyle(Paint.Style.FILL);
    }
}
