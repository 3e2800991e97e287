// Stand-in for the chart library's line chart (own code written from the app's calls): a line through circled points.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float xPos(int xIndex) {
        int count = mData.getXValCount();
        return count < 2 ? content.centerX() : content.left + xIndex * content.width() / (count - 1);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            LineDataSet set = mData.getDataSets().get(s);
            Path path = new Path();
            for (int i = 0; i < set.getYVals().size(); i++) {
                Entry e = set.getYVals().get(i);
                if (i == 0) path.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
                else path.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);
            for (int i = 0; i < set.getYVals().size(); i++) {
                Entry e = set.getYVals().get(i);
                float x = xPos(e.getXIndex()), y = yPos(e.getVal());
                if (isHighlighted(s, i)) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(dp(1));
                    paint.setColor(set.getColor(0));
                    canvas.drawLine(x, content.top, x, content.bottom, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor(i));
                canvas.drawCircle(x, y, dp(set.getCircleSize()) / 2, paint);
                if (drawYValues) {
                    valuePaint(0xFF404040, 9f);
                    canvas.drawText(formatValue(e.getVal()), x, y - dp(set.getCircleSize()) / 2 - dp(3), paint);
                }
            }
        }
    }

    @Override
    protected int[] hitTest(float x, float y) {
        int[] best = null;
        float bestDistance = dp(24) * dp(24);
        for (int s = 0; mData != null && s < mData.getDataSets().size(); s++) {
            LineDataSet set = mData.getDataSets().get(s);
            for (int i = 0; i < set.getYVals().size(); i++) {
                Entry e = set.getYVals().get(i);
                float dx = xPos(e.getXIndex()) - x, dy = yPos(e.getVal()) - y;
                if (dx * dx + dy * dy <= bestDistance) {
                    bestDistance = dx * dx + dy * dy;
                    best = new int[] {s, i};
                }
            }
        }
        return best;
    }
}
