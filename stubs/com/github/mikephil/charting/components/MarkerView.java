/* Stand-in for MPAndroidChart's MarkerView (not served): a layout drawn by its chart at the entry touched. */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    /** The chart that draws a marker is the one it is set on (LineChart.setMarker). */
    public void setChartView(LineChart chart) {
    }

    /** Where the marker is drawn, from the point touched. */
    public MPPointF getOffset() {
        // Keeps nothing in this stub; MPAndroidChart keeps the chart for getChartView.
        return new MPPointF(0, 0);
    }

    /** Fills the marker for the entry touched; the chart then lays it out and draws it. */
    public void refreshContent(Entry e, Highlight highlight) {
    }
}
