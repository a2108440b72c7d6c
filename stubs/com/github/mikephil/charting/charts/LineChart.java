/*
 * Stand-in for MPAndroidChart 3.1's LineChart (not served), a renderer: it keeps the axes, data and
 * marker it is given and draws the left and bottom axes with their labels and grid, then the lines.
 * Touching it highlights the nearest entry and draws the marker there. It neither drags nor zooms.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class LineChart extends View {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Description description = new Description();
    private MarkerView marker;
    private LineData data;
    private boolean touchEnabled = true;
    private Entry highlighted;
    private LineDataSet highlightedSet;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** Kept so that it can be turned off: only the left axis is drawn. */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * Never drawn here; the library draws the legend and description unless they are disabled.
     */
    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        // Only stores the data; the library also fits the axis ranges to it unless they are set.
        this.data = data;
        highlighted = null;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** This chart draws neither borders nor a grid background. */
    public void setDrawBorders(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    /** This chart neither drags nor zooms. */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public boolean isScaleXEnabled() {
        return false;
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public boolean isScaleYEnabled() {
        return false;
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public boolean isDoubleTapToZoomEnabled() {
        return false;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    private float left() {
        // Fixed margins in dp, unlike the library, which sizes its offsets from the labels, legend
        // and axes.
        return 40 * density;
    }

    private float bottom() {
        return getHeight() - 24 * density;
    }

    private float xPos(float x) {
        float right = getWidth() - 16 * density;
        return left() + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * (right - left());
    }

    private float yPos(float y) {
        float top = 16 * density;
        return bottom() - (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * (bottom() - top);
    }

    private void usePaint(int color, float width, AxisBase axis) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width * density);
        paint.setPathEffect(axis == null ? null : axis.getGridDashPathEffect());
    }

    private void useText(AxisBase axis, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(axis.getTextSize() * density);
        paint.setTextAlign(align);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float right = getWidth() - 16 * density;
        for (float y = axisLeft.getAxisMinimum(); axisLeft.getGranularity() > 0 && y <= axisLeft.getAxisMaximum();
             y += axisLeft.getGranularity()) {
            if (axisLeft.isDrawGridLinesEnabled()) {
                usePaint(axisLeft.getGridColor(), 0.5f, axisLeft);
                canvas.drawLine(left(), yPos(y), right, yPos(y), paint);
            }
            useText(axisLeft, Paint.Align.RIGHT);
            canvas.drawText(axisLeft.label(y), left() - 4 * density, yPos(y), paint);
        }
        for (float x = xAxis.getAxisMinimum(); xAxis.getGranularity() > 0 && x <= xAxis.getAxisMaximum();
             x += xAxis.getGranularity()) {
            if (xAxis.isDrawGridLinesEnabled()) {
                usePaint(xAxis.getGridColor(), 0.5f, xAxis);
                canvas.drawLine(xPos(x), yPos(axisLeft.getAxisMaximum()), xPos(x), bottom(), paint);
            }
            Paint.Align align = !xAxis.isAvoidFirstLastClippingEnabled() ? Paint.Align.CENTER
                    : x == xAxis.getAxisMinimum() ? Paint.Align.LEFT
                    : x + xAxis.getGranularity() > xAxis.getAxisMaximum() ? Paint.Align.RIGHT : Paint.Align.CENTER;
            useText(xAxis, align);
            // Labels always go below the plot here; the library's x axis is at the top by default.
            canvas.drawText(xAxis.label(x), xPos(x), bottom() + xAxis.getTextSize() * density + 4 * density, paint);
        }
        if (axisLeft.isEnabled()) {
            usePaint(axisLeft.getAxisLineColor(), axisLeft.getAxisLineWidth(), null);
            canvas.drawLine(left(), yPos(axisLeft.getAxisMaximum()), left(), bottom(), paint);
        }
        usePaint(xAxis.getAxisLineColor(), xAxis.getAxisLineWidth(), null);
        canvas.drawLine(left(), bottom(), right, bottom(), paint);
        if (data == null) {
            return;
        }
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (Entry e : set.getValues()) {
                if (path.isEmpty()) {
                    path.moveTo(xPos(e.getX()), yPos(e.getY()));
                } else {
                    path.lineTo(xPos(e.getX()), yPos(e.getY()));
                }
                // Values use the left axis's label and text style; the library uses each set's own
                // formatter and value text settings.
                if (data.isDrawValuesEnabled()) {
                    useText(axisLeft, Paint.Align.CENTER);
                    canvas.drawText(axisLeft.label(e.getY()), xPos(e.getX()), yPos(e.getY()) - 4 * density, paint);
                }
            }
            // Straight segments only, with no circles at the entries; the library draws circles by
            // default and follows the set's mode.
            usePaint(set.getColor(), set.getLineWidth(), null);
            canvas.drawPath(path, paint);
        }
        if (highlighted != null) {
            // Only a vertical line one dp wide; the library also draws a horizontal one by default
            // and uses the set's highlight line width.
            usePaint(highlightedSet.getHighLightColor(), 1f, null);
            canvas.drawLine(xPos(highlighted.getX()), yPos(axisLeft.getAxisMaximum()), xPos(highlighted.getX()), bottom(), paint);
            if (marker != null) {
                marker.refreshContent(highlighted, new Highlight());
                marker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
                // The offset is applied as is; the library's marker shifts itself to stay inside
                // the chart.
                MPPointF offset = marker.getOffset();
                canvas.save();
                canvas.translate(xPos(highlighted.getX()) + offset.x, yPos(highlighted.getY()) + offset.y);
                marker.draw(canvas);
                canvas.restore();
            }
        }
    }

    /** A touch highlights the entry nearest to it along x, among the lines that allow it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        highlighted = null;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                if (set.isHighlightEnabled() && (highlighted == null
                        || Math.abs(xPos(e.getX()) - event.getX()) < Math.abs(xPos(highlighted.getX()) - event.getX()))) {
                    highlighted = e;
                    highlightedSet = set;
                }
            }
        }
        invalidate();
        return true;
    }
}
