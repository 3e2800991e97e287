// Stand-in for the chart library's bar chart (own code written from the app's calls): draws one bar per entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    private float roundedCornerSize;
    private boolean drawBarShadow = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Corner radius of the bars in dp. */
    public void setRoundedCornerSize(float size) {
        roundedCornerSize = size;
        invalidate();
    }

    /** The shadow is the bar's whole slot height, drawn behind it. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
        invalidate();
    }

    @Override
    protected float xPos(int xIndex) {
        return content.left + (xIndex + 0.5f) * content.width() / mData.getXValCount();
    }

    /** The rectangle of an entry's bar. */
    private RectF bar(int set, BarEntry e) {
        int sets = mData.getDataSets().size();
        float slot = content.width() / mData.getXValCount();
        float space = slot * mData.getDataSets().get(set).getBarSpacePercent() / 100f;
        float width = (slot - space) / sets;
        float left = content.left + e.getXIndex() * slot + space / 2 + set * width;
        float base = yPos(Math.max(yMin, Math.min(yMax, 0f))), top = yPos(e.getVal());
        return new RectF(left, Math.min(base, top), left + width, Math.max(base, top));
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            BarDataSet set = mData.getDataSets().get(s);
            for (int i = 0; i < set.getYVals().size(); i++) {
                BarEntry e = set.getYVals().get(i);
                RectF r = bar(s, e);
                float radius = Math.min(dp(roundedCornerSize), Math.min(r.width(), r.height()) / 2);
                paint.setStyle(Paint.Style.FILL);
                if (drawBarShadow) {
                    paint.setColor(0x28000000);
                    canvas.drawRect(r.left, content.top, r.right, content.bottom, paint);
                }
                paint.setColor(isHighlighted(s, i) ? set.getHighLightColor() : set.getColor(i));
                canvas.drawRoundRect(r, radius, radius, paint);
                if (drawYValues) {
                    valuePaint(0xFF404040, 9f);
                    float y = e.getVal() >= 0 ? r.top - dp(3) : r.bottom + paint.getTextSize();
                    canvas.drawText(formatValue(e.getVal()), r.centerX(), y, paint);
                }
            }
        }
    }

    @Override
    protected int[] hitTest(float x, float y) {
        for (int s = 0; mData != null && s < mData.getDataSets().size(); s++) {
            BarDataSet set = mData.getDataSets().get(s);
            for (int i = 0; i < set.getYVals().size(); i++) {
                RectF r = bar(s, set.getYVals().get(i));
                if (x >= r.left && x <= r.right && y >= content.top && y <= content.bottom) return new int[] {s, i};
            }
        }
        return null;
    }
}
