// Stand-in for the chart library's pie chart (own code written from the app's calls): slices, hole, centre text, values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Legend;

public class PieChart extends Chart<PieData> {

    private float holeRadius = 50f, transparentCircleRadius = 55f, centerTextSize = 12f;
    private int holeColor = 0xFFFFFFFF;
    private String centerText = "";
    private Typeface centerTextTypeface;
    private boolean usePercentValues, drawXValues = true;
    private final Legend legend = new Legend();
    private final RectF circle = new RectF();

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Radius of the hole in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    /** Radius, in percent, of the half-transparent ring drawn in the hole colour around the hole. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    public void setCenterText(String text) {
        centerText = text;
        invalidate();
    }

    public void setCenterTextTypeface(Typeface tf) {
        centerTextTypeface = tf;
        invalidate();
    }

    /** Size in dp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
        invalidate();
    }

    /** Slice values are shown as their percentage of the whole. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    /** Slice labels (x values) are shown under the values. */
    public void setDrawXValues(boolean enabled) {
        drawXValues = enabled;
        invalidate();
    }

    /**
     * The legend returned here is never drawn by this stub, whereas the library draws the pie
     * chart's legend from it.
     */
    public Legend getLegend() {
        return legend;
    }

    private PieDataSet set() {
        return mData.getDataSets().get(0);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float sum = set().getYValueSum();
        if (sum <= 0) return;
        float w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2 - dp(10), cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
        if (radius <= 0) return;
        circle.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float space = set().getSliceSpace(), angle = 270f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set().getYVals().size(); i++) {
            float sweep = Math.abs(set().getYVals().get(i).getVal()) / sum * 360f;
            RectF r = new RectF(circle);
            if (isHighlighted(0, i)) {
                double mid = Math.toRadians(angle + sweep / 2);
                r.offset((float) Math.cos(mid) * dp(8), (float) Math.sin(mid) * dp(8));
            }
            paint.setColor(set().getColor(i));
            canvas.drawArc(r, angle + space / 2, Math.max(0f, sweep - space), true, paint);
            angle += sweep;
        }
        paint.setColor((holeColor & 0x00FFFFFF) | (Color.alpha(holeColor) * 100 / 255 << 24));
        if (transparentCircleRadius > holeRadius) canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100, paint);
        paint.setColor(holeColor);
        if (holeRadius > 0) canvas.drawCircle(cx, cy, radius * holeRadius / 100, paint);

        float textRadius = (radius + radius * holeRadius / 100) / 2;
        angle = 270f;
        for (int i = 0; i < set().getYVals().size(); i++) {
            Entry e = set().getYVals().get(i);
            float sweep = Math.abs(e.getVal()) / sum * 360f;
            double mid = Math.toRadians(angle + sweep / 2);
            float x = cx + (float) Math.cos(mid) * textRadius, y = cy + (float) Math.sin(mid) * textRadius;
            valuePaint(0xFFFFFFFF, 12f);
            if (drawYValues && sweep > 0) {
                String value = usePercentValues ? formatValue(Math.abs(e.getVal()) / sum * 100f) + " %" : formatValue(e.getVal());
                canvas.drawText(value, x, y, paint);
            }
            if (drawXValues && sweep > 0) canvas.drawText(mData.getXVal(e.getXIndex()), x, y + paint.getTextSize() * 1.2f, paint);
            angle += sweep;
        }
        if (centerText != null && centerText.length() > 0) {
            paint.setColor(0xFF000000);
            paint.setTypeface(centerTextTypeface);
            paint.setTextSize(dp(centerTextSize));
            canvas.drawText(centerText, cx, cy + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    protected int[] hitTest(float x, float y) {
        float dx = x - circle.centerX(), dy = y - circle.centerY();
        if (mData == null || dx * dx + dy * dy > circle.width() * circle.width() / 4) return null;
        float sum = set().getYValueSum();
        float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) - 270f + 720f) % 360f);
        for (int i = 0; sum > 0 && i < set().getYVals().size(); i++) {
            angle -= Math.abs(set().getYVals().get(i).getVal()) / sum * 360f;
            if (angle < 0) return new int[] {0, i};
        }
        return null;
    }
}
