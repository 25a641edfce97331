// Small working replacement of MPAndroidChart's LineDataSet: entries and how their line is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {
    public enum Mode { LINEAR, CUBIC_BEZIER }

    private final List<Entry> entries;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 2.5f;
    private float circleRadius = 4f;
    private float valueTextSize = 9f;
    private float formLineWidth = 1f;
    private float formSize = 8f;
    private boolean drawCircles = true;
    private boolean drawFilled = false;
    private Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> entries, String label) {
        // The label is dropped here, while MPAndroidChart keeps it for the legend.
        this.entries = entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Any width is kept as given here; MPAndroidChart limits it to 10 dp.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getFormLineWidth() {
        return formLineWidth;
    }

    public void setFormLineWidth(float width) {
        formLineWidth = width;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
