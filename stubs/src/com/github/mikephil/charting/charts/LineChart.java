// Small working replacement of MPAndroidChart's LineChart: a View that draws its data sets, axes and labels on a
// Canvas, animates along x, and can be dragged and pinch-scaled horizontally.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.util.List;

public class LineChart extends View {
    private static final DecimalFormat NUMBER = new DecimalFormat("0.#");

    /**
     * Neither the description nor the legend is ever drawn here, whether enabled or not;
     * MPAndroidChart draws both while they are enabled.
     */
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final AxisBase axisLeft = new AxisBase();
    private final AxisBase axisRight = new AxisBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final float density;

    private LineData data;
    private String noDataText = "";
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private float phaseX = 1f;
    private float scale = 1f;
    private float offset = 0f;
    private float contentWidth = 0f;
    private float lastTouchX;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Only the x axis is scaled here, and never below 1, while MPAndroidChart's
                // setScaleEnabled scales both axes.
                scale = Math.max(1f, scale * detector.getScaleFactor());
                clampOffset();
                invalidate();
                return true;
            }
        });
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public AxisBase getAxisLeft() {
        return axisLeft;
    }

    public AxisBase getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void animateX(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            phaseX = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private void clampOffset() {
        offset = Math.min(0f, Math.max(offset, contentWidth - contentWidth * scale));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches here only drag and pinch, and a tap selects nothing; MPAndroidChart highlights
        // the tapped entry by default.
        if (!touchEnabled || data == null) return false;
        if (scaleEnabled) scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragEnabled && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    offset += event.getX() - lastTouchX;
                    clampOffset();
                    invalidate();
                }
                break;
        }
        lastTouchX = event.getX();
        return true;
    }

    private String label(AxisBase axis, float value) {
        ValueFormatter formatter = axis.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(value) : NUMBER.format(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(10 * density);
        if (data == null || data.getDataSets().isEmpty()) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) return;
        if (xMax == xMin) xMax = xMin + 1f;
        if (yMax <= yMin) yMax = yMin + 1f;

        float left = getPaddingLeft() + (axisLeft.isEnabled() ? 40 : 10) * density;
        float right = getWidth() - getPaddingRight() - (axisRight.isEnabled() ? 40 : 10) * density;
        float top = getPaddingTop() + 16 * density;
        float bottom = getHeight() - getPaddingBottom() - (xAxis.isEnabled() ? 24 : 10) * density;
        contentWidth = right - left;
        float spanX = xMax - xMin, spanY = yMax - yMin;

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }

        // y axis labels and grid
        float yStep = Math.max(axisLeft.getGranularity(), (float) Math.ceil(spanY / 5f));
        paint.setStrokeWidth(1f);
        for (float v = (float) Math.ceil(yMin / yStep) * yStep; v <= yMax; v += yStep) {
            float y = bottom - (v - yMin) / spanY * (bottom - top);
            paint.setColor(Color.GRAY);
            if (axisLeft.isEnabled()) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label(axisLeft, v), left - 4 * density, y + 4 * density, paint);
            }
            if (axisRight.isEnabled()) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label(axisRight, v), right + 4 * density, y + 4 * density, paint);
            }
            // Horizontal grid lines follow only the left axis flag, and right axis labels use the
            // left axis's granularity, so the right axis's own grid and granularity settings have
            // no effect here, unlike MPAndroidChart.
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(left, y, right, y, paint);
            }
        }

        // x axis labels and grid
        float perLabel = 48 * density;
        float xStep = Math.max(xAxis.getGranularity(), (float) Math.ceil(spanX * perLabel / (contentWidth * scale)));
        paint.setTextAlign(Paint.Align.CENTER);
        for (float v = (float) Math.ceil(xMin / xStep) * xStep; v <= xMax; v += xStep) {
            float x = left + (v - xMin) / spanX * contentWidth * scale + offset;
            if (x < left - 1 || x > right + 1) continue;
            if (xAxis.isEnabled()) {
                paint.setColor(Color.GRAY);
                // Labels always sit below the plot because getPosition is never read;
                // MPAndroidChart's x axis defaults to the top.
                float y = bottom + 14 * density;
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), x, y);
                canvas.drawText(label(xAxis, v), x, y, paint);
                canvas.restore();
            }
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, top, x, bottom, paint);
            }
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, bottom, right, bottom, paint);
        if (axisLeft.isEnabled()) canvas.drawLine(left, top, left, bottom, paint);
        if (axisRight.isEnabled()) canvas.drawLine(right, top, right, bottom, paint);

        // data lines
        canvas.save();
        canvas.clipRect(left, 0, right, getHeight());
        float phase = Math.max(0f, Math.min(1f, phaseX));
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            int count = entries.isEmpty() ? 0 : 1 + (int) ((entries.size() - 1) * phase);
            if (count == 0) continue;
            float[] xs = new float[count], ys = new float[count];
            Path line = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = entries.get(i);
                xs[i] = left + (e.getX() - xMin) / spanX * contentWidth * scale + offset;
                ys[i] = bottom - (e.getY() - yMin) / spanY * (bottom - top);
                if (i == 0) {
                    line.moveTo(xs[i], ys[i]);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float mid = (xs[i - 1] + xs[i]) / 2f;
                    line.cubicTo(mid, ys[i - 1], mid, ys[i], xs[i], ys[i]);
                } else {
                    line.lineTo(xs[i], ys[i]);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xs[count - 1], bottom);
                fill.lineTo(xs[0], bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(set.getValueTextSize() * density);
            for (int i = 0; i < count; i++) {
                // Circles and value texts are drawn in the line colour here; MPAndroidChart draws
                // values in black by default and circles with a white hole.
                if (set.isDrawCirclesEnabled()) canvas.drawCircle(xs[i], ys[i], set.getCircleRadius() * density, paint);
                if (data.isDrawValuesEnabled()) canvas.drawText(NUMBER.format(entries.get(i).getY()), xs[i], ys[i] - 5 * density, paint);
            }
        }
        canvas.restore();
    }
}
