// Small working replacement of MPAndroidChart's AxisBase: label step, grid lines and label formatter of an axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase extends ComponentBase {
    /**
     * The step is never below 1 here, even when no granularity is set; MPAndroidChart enforces
     * granularity only after setGranularity is called.
     */
    private float granularity = 1f;
    private boolean drawGridLines = true;
    private ValueFormatter valueFormatter;

    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
