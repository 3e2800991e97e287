// Stand-in for the chart library's gesture listener (own code written from the app's calls).
package com.github.mikephil.charting.interfaces;

import android.view.MotionEvent;

public interface OnChartGestureListener {

    void onChartLongPressed(MotionEvent me);

    void onChartDoubleTapped(MotionEvent me);

    void onChartSingleTapped(MotionEvent me);

    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);
}
