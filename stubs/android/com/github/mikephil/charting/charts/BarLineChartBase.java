// Stand-in for the chart library's base of bar and line charts (own code written from the app's calls): axes, grid, labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private boolean drawXLabels = true, drawYLabels = true;
    private boolean drawVerticalGrid = true, drawHorizontalGrid = true, onlyZeroYGrid;
    private boolean drawBorder = true, drawGridBackground = true, startAtZero = true;
    private int borderColor = 0xFF000000, gridColor = 0xFFA0A0A0, gridBackgroundColor = 0xFFF0F0F0;
    private float borderWidth = 1f;
    /** The plot area and the y range, worked out at each draw. */
    protected final RectF content = new RectF();
    protected float yMin, yMax;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    public void setDrawXLabels(boolean enabled) {
        drawXLabels = enabled;
        invalidate();
    }

    public void setDrawYLabels(boolean enabled) {
        drawYLabels = enabled;
        invalidate();
    }

    public void setDrawVerticalGrid(boolean enabled) {
        drawVerticalGrid = enabled;
        invalidate();
    }

    public void setDrawHorizontalGrid(boolean enabled) {
        drawHorizontalGrid = enabled;
        invalidate();
    }

    /** With the horizontal grid on, draws only its line at zero. */
    public void setIsOnlyDrawZeroYGrid(boolean enabled) {
        onlyZeroYGrid = enabled;
        invalidate();
    }

    public void setDrawBorder(boolean enabled) {
        drawBorder = enabled;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    /** Width in dp. */
    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    public void setGridColor(int color) {
        gridColor = color;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public void setGridBackgroundPaintColor(int color) {
        gridBackgroundColor = color;
        invalidate();
    }

    /** When on, the y axis always takes in zero. */
    public void setStartAtZero(boolean enabled) {
        startAtZero = enabled;
        invalidate();
    }

    /** Zooming is not offered. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** Pixel x of an x index inside {@link #content}. */
    protected abstract float xPos(int xIndex);

    protected float yPos(float value) {
        return content.bottom - (value - yMin) / (yMax - yMin) * content.height();
    }

    protected abstract void drawData(Canvas canvas);

    @Override
    protected void drawChart(Canvas canvas) {
        float min = mData.getYMin(), max = mData.getYMax();
        if (startAtZero) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        if (max - min < 1e-6f) {
            max += 1f;
            if (!startAtZero || min < 0f) min -= 1f;
        }
        double raw = (max - min) / (yLabels.getLabelCount() - 1);
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double r = raw / mag;
        float step = (float) ((r <= 1 ? 1 : r <= 2 ? 2 : r <= 5 ? 5 : 10) * mag);
        yMin = (float) Math.floor(min / step) * step;
        yMax = (float) Math.ceil(max / step) * step;

        int steps = Math.round((yMax - yMin) / step);
        Paint.FontMetrics fm = new Paint.FontMetrics();
        yLabels.apply(paint, dp(1));
        float yLabelWidth = 0;
        for (int k = 0; k <= steps; k++)
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(yLabels.format(yMin + k * step)));
        xLabels.apply(paint, dp(1));
        paint.getFontMetrics(fm);
        float xLabelHeight = fm.descent - fm.ascent + dp(4);
        boolean labelsAtTop = xLabels.getPosition() == XLabels.XLabelPosition.TOP;
        content.set(getPaddingLeft() + (drawYLabels ? yLabelWidth + dp(6) : dp(4)),
                getPaddingTop() + (drawXLabels && labelsAtTop ? xLabelHeight : dp(12)),
                getWidth() - getPaddingRight() - dp(10),
                getHeight() - getPaddingBottom() - (drawXLabels && !labelsAtTop ? xLabelHeight : dp(4)));
        if (content.width() <= 0 || content.height() <= 0) return;

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        paint.setStrokeWidth(dp(0.7f));
        paint.setColor(gridColor);
        if (drawHorizontalGrid && onlyZeroYGrid && yMin <= 0 && yMax >= 0) {
            canvas.drawLine(content.left, yPos(0), content.right, yPos(0), paint);
        }
        for (int k = 0; drawHorizontalGrid && !onlyZeroYGrid && k <= steps; k++) {
            canvas.drawLine(content.left, yPos(yMin + k * step), content.right, yPos(yMin + k * step), paint);
        }
        int count = mData.getXValCount();
        for (int i = 0; drawVerticalGrid && i < count; i++) {
            canvas.drawLine(xPos(i), content.top, xPos(i), content.bottom, paint);
        }
        yLabels.apply(paint, dp(1));
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int k = 0; drawYLabels && k <= steps; k++) {
            float v = yMin + k * step;
            canvas.drawText(yLabels.format(v), content.left - dp(4), yPos(v) + paint.getTextSize() / 3, paint);
        }

        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        drawData(canvas);
        canvas.restore();

        if (drawBorder) {
            paint.setColor(borderColor);
            paint.setStrokeWidth(dp(borderWidth));
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        if (drawXLabels && count > 0) {
            xLabels.apply(paint, dp(1));
            paint.setTextAlign(Paint.Align.CENTER);
            float widest = 0;
            for (int i = 0; i < count; i++) widest = Math.max(widest, paint.measureText(mData.getXVal(i)));
            float slot = count > 1 ? Math.abs(xPos(1) - xPos(0)) : content.width();
            int every = Math.max(1, (int) Math.ceil((widest + dp(4)) / slot));
            float y = labelsAtTop ? content.top - dp(4) - fm.descent : content.bottom + dp(2) - fm.ascent;
            for (int i = 0; i < count; i += every) {
                String label = mData.getXVal(i);
                float x = xPos(i), half = paint.measureText(label) / 2;
                if (xLabels.isAvoidFirstLastClippingEnabled()) {
                    x = Math.max(getPaddingLeft() + half, Math.min(getWidth() - getPaddingRight() - half, x));
                }
                canvas.drawText(label, x, y, paint);
            }
        }
    }
}
