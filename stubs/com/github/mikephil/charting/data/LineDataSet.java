/* Stand-in for MPAndroidChart's line data set (not served): the points of one line and how it is drawn. */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {

    private final List<Entry> values;
    private int color = 0xff8ceaff;
    private boolean highlightEnabled = true;
    private int highLightColor = 0xffffbb73;
    private float lineWidth = 2.5f;

    /**
     * The label is ignored, unlike in MPAndroidChart.
     */
    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
    }

    public List<Entry> getValues() {
        return values;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        // Stored raw; MPAndroidChart clamps the width to 0.2–10 and converts it from dp to pixels.
        lineWidth = width;
    }
}
