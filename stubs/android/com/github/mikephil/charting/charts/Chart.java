// Stand-in for the chart library's chart base (own code written from the app's calls): data, value text, taps.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;

import java.text.DecimalFormat;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected T mData;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean drawYValues = true;
    protected boolean highlightEnabled = true;
    /** The highlighted entry as {data-set index, entry position}, or null. */
    protected int[] highlight;
    private String description = "";
    private Typeface valueTypeface;
    private DecimalFormat valueFormatter = new DecimalFormat("#,##0.##");
    private OnChartValueSelectedListener selectionListener;
    private OnChartGestureListener gestureListener;
    private final GestureDetector detector;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (gestureListener != null) gestureListener.onChartDoubleTapped(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) gestureListener.onChartLongPressed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
                if (gestureListener != null) gestureListener.onChartFling(e1, e2, vX, vY);
                return true;
            }
        });
    }

    public void setData(T data) {
        mData = data;
        highlight = null;
        invalidate();
    }

    public void setDescription(String desc) {
        description = desc;
        invalidate();
    }

    public void setDrawYValues(boolean enabled) {
        drawYValues = enabled;
        invalidate();
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
        invalidate();
    }

    public void setValueTypeface(Typeface tf) {
        valueTypeface = tf;
        invalidate();
    }

    public void setValueFormatter(DecimalFormat format) {
        valueFormatter = format;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectionListener = l;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        gestureListener = l;
    }

    /** No legend is drawn. */
    public void setDrawLegend(boolean enabled) {
    }

    /** The chart is drawn at once, without the animation. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        // Both durations are ignored and the chart is simply redrawn, whereas the library animates
        // the x and y axes over them.
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected String formatValue(float value) {
        return valueFormatter.format(value);
    }

    /** Sets the paint up for value text. */
    protected void valuePaint(int color, float sizeDp) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTypeface(valueTypeface);
        paint.setTextSize(dp(sizeDp));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A chart with no data or no entries draws nothing in this stub, whereas the library
        // writes a "no data" message in the middle of the view.
        if (mData == null || mData.getYValCount() == 0) return;
        drawChart(canvas);
        if (description != null && description.length() > 0) {
            valuePaint(0xFF000000, 9f);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - dp(5), getHeight() - getPaddingBottom() - dp(5), paint);
        }
    }

    protected abstract void drawChart(Canvas canvas);

    /** The entry under the point as {data-set index, entry position}, or null. */
    protected abstract int[] hitTest(float x, float y);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps, double taps, long presses and flings are only reported to listeners here. Nothing
        // pans or zooms the chart, whereas the library's bar and line charts can be dragged and
        // pinch-zoomed by default.
        return mData != null && detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onTap(MotionEvent e) {
        int[] hit = hitTest(e.getX(), e.getY());
        if (highlightEnabled) {
            highlight = hit;
            invalidate();
        }
        if (selectionListener != null) {
            if (hit == null) {
                selectionListener.onNothingSelected();
            } else {
                Entry entry = mData.getDataSets().get(hit[0]).getYVals().get(hit[1]);
                selectionListener.onValueSelected(entry, hit[0]);
            }
        }
        if (gestureListener != null) gestureListener.onChartSingleTapped(e);
    }

    protected boolean isHighlighted(int set, int pos) {
        return highlightEnabled && highlight != null && highlight[0] == set && highlight[1] == pos;
    }
}
