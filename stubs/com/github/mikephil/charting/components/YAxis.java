/* Stand-in for MPAndroidChart's y axis (not served); its labels are drawn outside the chart. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    /**
     * The position is ignored in this stub; MPAndroidChart keeps it.
     */
    public void setPosition(YAxisLabelPosition position) {
    }
}
