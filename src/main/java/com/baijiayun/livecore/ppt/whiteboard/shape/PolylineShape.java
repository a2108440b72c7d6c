/*
 * Stores a stroke or a closed outline as two point queues, draws it through a Canvas matrix, and
 * answers hit tests from what it last drew. Points arrive through setEnd, addRawPoints or
 * addOutlinePoints. When autoClosePath is set, drawing, bounds, moves and resizes use the outline
 * queue; otherwise they use the raw queue. draw maps each point with the matrix's scale and
 * translation only, and records the screen-space points in pathPoints and the rounded screen
 * bounds in minX..maxY. It then draws either through a Path or with a flat segment array.
 * contains, isOnBorder, intersects and getBounds read that recorded state, so none of them reports
 * a hit or a box until draw has run once.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.baijiayun.livecore.ppt.shapes.PointSmoother;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PolylineShape extends Shape {
    /**
     * The queue that draw, move, getBounds and resizeHandle use when autoClosePath is set; its
     * size also selects the diagonal test in isOnBorder.
     */
    private ConcurrentLinkedQueue<PointF> outlinePoints;
    /**
     * Stroke points used by the same methods when autoClosePath is false; setEnd puts the same
     * PointF instance into both queues, so an in-place edit through one queue shows in the other.
     */
    private ConcurrentLinkedQueue<PointF> rawPoints;
    /**
     * Screen-space copies of the points from the last draw, rebuilt every time; isOnBorder and
     * intersects test against these rather than the stored points.
     */
    private List<PointF> pathPoints;
    /**
     * Flat x0,y0,x1,y1 array for Canvas.drawLines, four floats per segment, reallocated on each
     * draw while drawByPath is false.
     */
    private float[] linePoints;
    /**
     * path is reset and refilled by every draw; clipPath, once set, refers to that same Path
     * object and so always reflects the latest draw.
     */
    private Path path, clipPath;
    public boolean autoClosePath;
    /**
     * Rounded screen-space bounds of the last draw; maxY still equal to Integer.MIN_VALUE means
     * draw has never run, which contains, getBounds and intersects check.
     */
    private int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
    /**
     * Hit tolerance in screen pixels for isOnBorder.
     */
    private final int lineWidth = 5;
    private Paint fillPaint;
    /**
     * Chooses Path drawing over drawLines; draw forces it to true whenever autoClosePath is set,
     * and that value then stays.
     */
    private boolean drawByPath = true;
    public PolylineShape(Paint paint, Paint fillPaint) {
        super(paint);
        this.fillPaint = fillPaint;
        this.outlinePoints = new ConcurrentLinkedQueue<>();
        this.rawPoints = new ConcurrentLinkedQueue<>();
        this.pathPoints = new ArrayList<>();
        path = new Path();
    }

    @Override
    public boolean isValid() {
        return outlinePoints.size() > 0 || rawPoints.size() > 0;
    }

    @Override
    public void setEnd(PointF endPoint) {
        outlinePoints.offer(endPoint);
        rawPoints.offer(endPoint);
    }

    // Scales the points about the bounds edge opposite the dragged handle; a negative zoom flips across it.
    @Override
    public void resizeHandle(int handle, float zoomX, float zoomY, RectF bounds) {
        // Without explicit bounds, getBounds supplies them, and it returns null before the first
        // draw, so a call at that point needs bounds passed in.
        if (bounds == null)
            bounds = getBounds();
        float left = bounds.left;
        float right = bounds.right;
        float top = bounds.top;
        float bottom = bounds.bottom;
        // Fixed edges per handle: 0 right and bottom, 1 right, 2 right and top, 3 top, 4 left and
        // top, 5 left, 6 left and bottom, 7 bottom; handles with one fixed edge change only one
        // axis.
        switch (handle) {
            case 0:
                // A negative zoom moves the reference edge one box width or height to the far
                // side, then scales by the magnitude; example: bounds x 0..100 with zoomX -0.5
                // makes right 0, so x 100 maps to 0 and x 0 maps to -50.
                if (zoomX < 0 && zoomY < 0) {
                    zoomY = -zoomY;
                    zoomX = -zoomX;
                    right = right - bounds.width();
                    bottom = bottom - bounds.height();
                } else {
                    if (zoomX < 0) {
                        zoomX = -zoomX;
                        right = right - bounds.width();
                    }
                    if (zoomY < 0) {
                        zoomY = -zoomY;
                        bottom = bottom - bounds.height();
                    }
                }
                // Only the queue chosen by autoClosePath is scaled; the other keeps its
                // coordinates except for PointF objects it shares with this one.
                if (autoClosePath) {
                    int size = outlinePoints.size();
                    // Polling and re-offering exactly size items visits each point once, edits it
                    // in place and leaves the queue in its original order.
                    for (int i = 0; i < size; i++) {
                        PointF p = outlinePoints.poll();
                        // Example with bounds right 100, bottom 80 and zoom 2: point (60,40) moves
                        // to (20,0), since (60-100)*2+100 = 20 and (40-80)*2+80 = 0.
                        p.x = (p.x - bounds.right) * zoomX + right;
                        p.y = (p.y - bounds.bottom) * zoomY + bottom;
                        outlinePoints.offer(p);
                    }
                } else {
                    int size = rawPoints.size();
                    for (int i = 0; i < size; i++) {
                        PointF p = rawPoints.poll();
                        p.x = (p.x - bounds.right) * zoomX + right;
                        p.y = (p.y - bounds.bottom) * zoomY + bottom;
                        rawPoints.offer(p);
                    }
                }
                break;
            case 1:
                if (zoomX < 0) {
                    zoomX = -zoomX;
                    right = right - bounds.width();
                }
                if (autoClosePath) {
                    int size = outlinePoints.size();
                    for (int i = 0; i < size; i++) {
                        PointF p = outlinePoints.poll();
                        p.x = (p.x - bounds.right) * zoomX + right;
                        outlinePoints.offer(p);
                    }
                } else {
                    int size = rawPoints.size();
                    for (int i = 0; i < size; i++) {
                        PointF p = rawPoints.poll();
                        p.x = (p.x - bounds.right) * zoomX + right;
                        rawPoints.offer(p);
                    }
                }
                break;
            case 2:
                if (zoomX < 0 && zoomY < 0) {
                    zoomX = -zoomX;
                    zoomY = -zoomY;
                    right = right - bounds.width();
                    top = top + bounds.height();
                } else {
                    if (zoomX < 0) {
                        zoomX = -zoomX;
                        right = right - bounds.width();
                    }
                    if (zoomY < 0) {
                        zoomY = -zoomY;
                        top = top + bounds.height();
                    }
                }
                if (autoClosePath) {
                    int size = outlinePoints.size();
                    for (int i = 0; i < size; i++) {
                        PointF p = outlinePoints.poll();
                        p.x = (p.x - bounds.right) * zoomX + right;
                        p.y = (p.y - bounds.top) * zoomY + top;
                        outlinePoints.offer(p);
                    }
                } else {
                    int size = rawPoints.size();
                    for (int i = 0; i < size; i++) {
                        PointF p = rawPoints.poll();
                        p.x = (p.x - bounds.right) * zoomX + right;
                        p.y = (p.y - bounds.top) * zoomY + top;
                        rawPoints.offer(p);
                    }
                }
                break;
            case 3:
                if (zoomY < 0) {
                    zoomY = -zoomY;
                    top = top + bounds.height();
                }
                if (autoClosePath) {
                    int size = outlinePoints.size();
                    for (int i = 0; i < size; i++) {
                        PointF p = outlinePoints.poll();
                        p.y = (p.y - bounds.top) * zoomY + top;
                        outlinePoints.offer(p);
                    }
                } else {
                    int size = rawPoints.size();
                    for (int i = 0; i < size; i++) {
                        PointF p = rawPoints.poll();
                        p.y = (p.y - bounds.top) * zoomY + top;
                        rawPoints.offer(p);
                    }
                }
                break;
            case 4:
                if (zoomX < 0 && zoomY < 0) {
                    zoomX = -zoomX;
                    zoomY = -zoomY;
                    left = left + bounds.width();
                    top = top + bounds.height();
                } else {
                    if (zoomX < 0) {
                        zoomX = -zoomX;
                        left = left + bounds.width();
                    }
                    if (zoomY < 0) {
                        zoomY = -zoomY;
                        top = top + bounds.height();
                    }
                }
                if (autoClosePath) {
                    int size = outlinePoints.size();
                    for (int i = 0; i < size; i++) {
                        PointF p = outlinePoints.poll();
                        p.x = (p.x - bounds.left) * zoomX + left;
                        p.y = (p.y - bounds.top) * zoomY + top;
                        outlinePoints.offer(p);
                    }
                } else {
                    int size = rawPoints.size();
                    for (int i = 0; i < size; i++) {
                        PointF p = rawPoints.poll();
                        p.x = (p.x - bounds.left) * zoomX + left;
                        p.y = (p.y - bounds.top) * zoomY + top;
                        rawPoints.offer(p);
                    }
                }
                break;
            case 5:
                if (zoomX < 0) {
                    zoomX = -zoomX;
                    left = left + bounds.width();
                }
                if (autoClosePath) {
                    int size = outlinePoints.size();
                    for (int i = 0; i < size; i++) {
                        PointF p = outlinePoints.poll();
                        // For points inside the bounds, p.x - bounds.left is already non-negative,
                        // so the abs gives the same result as the other cases.
                        p.x = Math.abs(p.x - bounds.left) * zoomX + left;
                        outlinePoints.offer(p);
                    }
                } else {
                    int size = rawPoints.size();
                    for (int i = 0; i < size; i++) {
                        PointF p = rawPoints.poll();
                        p.x = Math.abs(p.x - bounds.left) * zoomX + left;
                        rawPoints.offer(p);
                    }
                }
                break;
            case 6:

                if (zoomX < 0 && zoomY < 0) {
                    zoomX = -zoomX;
                    zoomY = -zoomY;
                    left = left + bounds.width();
                    bottom = bottom - bounds.height();
                } else {
                    if (zoomX < 0) {
                        zoomX = -zoomX;
                        left = left + bounds.width();
                    }
                    if (zoomY < 0) {
                        zoomY = -zoomY;
                        bottom = bottom - bounds.height();
                    }
                }
                if (autoClosePath) {
                    int size = outlinePoints.size();
                    for (int i = 0; i < size; i++) {
                        PointF p = outlinePoints.poll();
                        p.x = (p.x - bounds.left) * zoomX + left;
                        p.y = (p.y - bounds.bottom) * zoomY + bottom;
                        outlinePoints.offer(p);
                    }
                } else {
                    int size = rawPoints.size();
                    for (int i = 0; i < size; i++) {
                        PointF p = rawPoints.poll();
                        p.x = (p.x - bounds.left) * zoomX + left;
                        p.y = (p.y - bounds.bottom) * zoomY + bottom;
                        rawPoints.offer(p);
                    }
                }
                break;
            case 7:
                if (zoomY < 0) {
                    zoomY = -zoomY;
                    bottom = bottom - bounds.height();
                }
                if (autoClosePath) {
                    int size = outlinePoints.size();
                    for (int i = 0; i < size; i++) {
                        PointF p = outlinePoints.poll();
                        p.y = (p.y - bounds.bottom) * zoomY + bottom;
                        outlinePoints.offer(p);
                    }
                } else {
                    int size = rawPoints.size();
                    for (int i = 0; i < size; i++) {
                        PointF p = rawPoints.poll();
                        p.y = (p.y - bounds.bottom) * zoomY + bottom;
                        rawPoints.offer(p);
                    }
                }
                break;
        }
    }

    @Override
    public ArrayList<PointF> getPoints() {
        // Returns a new list over the active queue, but its elements are the live PointF objects,
        // so editing them changes the shape.
        if (autoClosePath)
            return new ArrayList<>(outlinePoints);
        else
            return new ArrayList<>(rawPoints);
    }

    @Override
    public void copyExtra(Shape shape) {
        // Throws ClassCastException unless shape is a PolylineShape; afterwards both objects hold
        // the same two queue instances, so moves and resizes on either show in both.
        PolylineShape newPolyline = (PolylineShape) shape;
        outlinePoints = newPolyline.getOutlinePoints();
        rawPoints = newPolyline.getRawPoints();
    }

    /**
     * Points are queued as given, with no smoothing and no copying; the resulting outline count
     * matters to isOnBorder.
     */
    public void addOutlinePoints(ArrayList<PointF> points) {
        for (PointF point : points) {
            outlinePoints.offer(point);
        }
    }

    public ConcurrentLinkedQueue<PointF> getOutlinePoints() {
        return outlinePoints;
    }

    public ConcurrentLinkedQueue<PointF> getRawPoints() {
        return rawPoints;
    }

    public void addRawPoints(ArrayList<PointF> points, boolean forceDraw) {
        // An empty batch is ignored before it can reach the smoother.
        if (points.size() == 0)
            return;
        // forceDraw queues the points unchanged; otherwise the list returned by
        // PointSmoother.smooth with argument 3 is queued instead.
        if (forceDraw) {
            for (PointF point : points) {
                rawPoints.offer(point);
            }
        } else {
            List<PointF> pointFs = PointSmoother.smooth(points, 3);
            for (PointF point : pointFs) {
                rawPoints.offer(point);
            }
        }
    }

    public void setDrawByPath(boolean drawByPath) {
        this.drawByPath = drawByPath;
    }

    @Override
    public void setStartPoint(PointF startPoint) {
        super.setStartPoint(startPoint);
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        // Nothing is drawn unless both queues hold points, whichever one autoClosePath selects.
        if (rawPoints.isEmpty())
            return;
        if (outlinePoints.isEmpty())
            return;
        ArrayList<PointF> points;
        if (autoClosePath) {
            points = new ArrayList<>(outlinePoints);
            // A closed outline needs Path.close and the fill pass, so line mode is switched off
            // here and stays off.
            drawByPath = true;
        } else
            points = new ArrayList<>(rawPoints);
        if (!drawByPath)
            linePoints = new float[(points.size() - 1) * 4];
        else
            path.reset();
        float[] floats = new float[10];
        // Android stores the 3x3 matrix row-major, so indexes 0 and 4 are the x and y scale and 2
        // and 5 the translation; skew and perspective entries are not applied.
        matrix.getValues(floats);
        float sx = floats[0];
        float sy = floats[4];
        float px = floats[2];
        float py = floats[5];
        // The bounds start at the first mapped point and grow in the loop, so they are rebuilt
        // from scratch on every draw.
        minX = Math.round(points.get(0).x * sx + px);
        minY = Math.round(points.get(0).y * sy + py);
        maxX = Math.round(points.get(0).x * sx + px);
        maxY = Math.round(points.get(0).y * sy + py);
        pathPoints.clear();
        if (drawByPath)
            path.moveTo(points.get(0).x * sx + px, points.get(0).y * sy + py);
        pathPoints.add(new PointF(points.get(0).x * sx + px, points.get(0).y * sy + py));
        // Each point is mapped once as newX,newY; in line mode the previous point is mapped again
        // to fill in the segment's start.
        for (int i = 1; i < points.size(); i++) {
            float newX = points.get(i).x * sx + px;
            float newY = points.get(i).y * sy + py;

            if (drawByPath)
                path.lineTo(newX, newY);
            else {
                linePoints[(i - 1) * 4] = points.get(i - 1).x * sx + px;
                linePoints[(i - 1) * 4 + 1] = points.get(i - 1).y * sy + py;
                linePoints[(i - 1) * 4 + 2] = newX;
                linePoints[(i - 1) * 4 + 3] = newY;
            }
            // Comparisons use the float value but store it rounded; for example, newX 12.6 lowers
            // a minX of 20 to 13.
            if (minX > newX)
                minX = Math.round(newX);
            if (minY > newY)
                minY = Math.round(newY);
            if (maxX < newX)
                maxX = Math.round(newX);
            if (maxY < newY)
                maxY = Math.round(newY);
            pathPoints.add(new PointF(newX, newY));
        }
        // Path.close adds the edge back to the first point; drawByPath is always true in this
        // branch.
        if (autoClosePath)
            path.close();
        if (drawByPath)
            canvas.drawPath(path, getPaint());
        else
            canvas.drawLines(linePoints, getPaint());
        // The fill is drawn over the stroke, and clipPath is set only here, so isOnBorder's region
        // test applies only to filled closed shapes.
        if (fillPaint != null && autoClosePath) {
            canvas.drawPath(path, fillPaint);
            clipPath = path;
        }
    }

    @Override
    public boolean contains(float x, float y) {
        // The hit box is the last drawn screen bounds grown by 15 on each side; for example,
        // bounds 100..200 in x accept x from 85 to 215.
        return maxY == Integer.MIN_VALUE ? false :
                minX - 15 <= x && minY - 15 <= y && maxX + 15 >= x && maxY + 15 >= y;
    }

    @Override
    public boolean isOnBorder(float x, float y) {
        // pathPoints is empty until the first draw, so nothing counts as on the border before
        // then.
        if (pathPoints.isEmpty())
            return false;
        if (!autoClosePath) {
            // For an open stroke, a point hits when it lies inside some segment's axis-aligned box
            // grown by lineWidth; for example, segment (0,0)-(20,0) accepts (25,3), because 20 >=
            // 25-5 and 3 is within 0±5.
            for (int i = 0; i < pathPoints.size() - 1; i++) {
                PointF p1 = pathPoints.get(i);
                PointF p2 = pathPoints.get(i + 1);
                float minX = Math.min(p1.x, p2.x);
                float maxX = Math.max(p1.x, p2.x);
                float minY = Math.min(p1.y, p2.y);
                float maxY = Math.max(p1.y, p2.y);
                if (!(maxX < x - lineWidth) && !(maxY < y - lineWidth)
                        && !(x + lineWidth < minX) && !(y + lineWidth < minY)) {
                    return true;
                }
            }
            return false;
        } else {
            // with 8 or 11 outline points, measure the distance to the bounding box diagonal
            if (outlinePoints.size() == 8 || outlinePoints.size() == 11) {
                float distance;
                // minX..maxY here are the screen-space fields from the last draw, and the line
                // runs through (minX,minY) and (maxX,maxY); a flat box falls back to plain axis
                // distance.
                if (maxX == minX) {
                    distance = Math.abs(maxX - x);
                } else if (minY == maxY) {
                    distance = Math.abs(maxY - y);
                } else {
                    float dy = maxY - minY;
                    float dx = minX - maxX;
                    // Example: a box of 0..10 on both axes and point (10,0) give |100 - 0 + 0| /
                    // sqrt(200) ≈ 7.07, which is above lineWidth, so the result is false.
                    distance = Math.abs(x * dy + y * dx + (maxX * minY - minX * maxY)) / (float) Math.sqrt(dy * dy + dx * dx);
                }
                if (distance <= lineWidth)
                    return true;
                else
                    return false;
            }
            if (clipPath != null) {
                // The path is rasterised into a Region clipped to the rounded draw bounds, so any
                // point inside the filled area counts, with coordinates truncated to int.
                Region region = new Region();
                region.setPath(clipPath, new Region(minX, minY, maxX, maxY));
                return region.contains((int) x, (int) y);
            } else {
                // Without a fill region, each edge is checked, and the last index pairs with index
                // 0 to close the loop; the distance is to the infinite line through both points,
                // and vertical or horizontal edges use plain axis distance.
                for (int i = 0; i < pathPoints.size(); i++) {
                    PointF p1 = pathPoints.get(i);
                    PointF p2 = i == pathPoints.size() - 1 ? pathPoints.get(0) : pathPoints.get(i + 1);
                    float distance = 0;
                    if (p1.x == p2.x) {
                        distance = Math.abs(p1.x - x);
                    } else if (p1.y == p2.y) {
                        distance = Math.abs(p1.y - y);
                    } else {
                        distance = Math.abs((p2.y - p1.y) * x + (p1.x - p2.x) * y + (p2.x * p1.y - p1.x * p2.y))
                                / (float) Math.sqrt((p2.y - p1.y) * (p2.y - p1.y) + (p1.x - p2.x) * (p1.x - p2.x));
                    }
                    if (distance <= lineWidth)
                        return true;
                }
                return false;
            }
        }
    }

    private boolean segmentsIntersect(PointF p1, PointF p2, float q1X, float q1Y, float q2X, float q2Y) {
        // Each product tests on which side of one segment the two ends of the other lie; opposite
        // signs, or a zero, in both tests count as intersecting, so touching ends return true.
        float crossP1 = cross(q1X - p1.x, q1Y - p1.y, q2X - p1.x, q2Y - p1.y);
        float crossP2 = cross(q1X - p2.x, q1Y - p2.y, q2X - p2.x, q2Y - p2.y);
        float crossQ1 = cross(p1.x - q1X, p1.y - q1Y, p2.x - q1X, p2.y - q1Y);
        float crossQ2 = cross(p1.x - q2X, p1.y - q2Y, p2.x - q2X, p2.y - q2Y);
        return crossP1 * crossP2 <= 0 && crossQ1 * crossQ2 <= 0;
    }

    private float cross(float ux, float uy, float vx, float vy) {
        // The z component of the 2D cross product; its sign gives the turn direction from u to v.
        return ux * vy - vx * uy;
    }
    @Override
    public RectF getBounds() {
        // Returns null until draw has run, though the box itself is built from the unmapped points
        // in the active queue.
        if (maxY == Integer.MIN_VALUE)
            return null;
        // These locals shadow the screen-space fields, which stay untouched here.
        float minX = Integer.MAX_VALUE;
        float minY = Integer.MAX_VALUE;
        float maxX = Integer.MIN_VALUE;
        float maxY = Integer.MIN_VALUE;
        ArrayList<PointF> pointFS;
        if (autoClosePath)
            pointFS = new ArrayList<>(outlinePoints);
        else
            pointFS = new ArrayList<>(rawPoints);
        for (PointF pointF : pointFS) {
            if (minX > pointF.x)
                minX = pointF.x;
            if (minY > pointF.y)
                minY = pointF.y;
            if (maxX < pointF.x)
                maxX = pointF.x;
            if (maxY < pointF.y)
                maxY = pointF.y;
        }
        RectF wrapRect = new RectF();
        wrapRect.left = minX;
        wrapRect.top = minY;
        wrapRect.right = maxX;
        wrapRect.bottom = maxY;
        return wrapRect;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    @Override
    public void move(float moveX, float moveY) {
        // Shifts only the active queue, editing each PointF in place and keeping queue order;
        // screen-space state catches up at the next draw.
        if (autoClosePath) {
            int size = outlinePoints.size();
            for (int i = 0; i < size; i++) {
                PointF point = outlinePoints.poll();
                point.x += moveX;
                point.y += moveY;
                outlinePoints.offer(point);
            }
        } else {
            int size = rawPoints.size();
            for (int i = 0; i < size; i++) {
                PointF point = rawPoints.poll();
                point.x += moveX;
                point.y += moveY;
                rawPoints.offer(point);
            }
        }
        // startPoint comes from the base class and must be non-null here.
        startPoint.x += moveX;
        startPoint.y += moveY;
    }

    @Override
    public boolean intersects(RectF bounds) {
        if (maxY == Integer.MIN_VALUE)
            return false;
        // Uses the screen-space points of the last draw; fewer than two points means there is no
        // segment, so the result is false.
        for (int i = 0; i < pathPoints.size() - 1; i++) {
            PointF p1 = pathPoints.get(i);
            PointF p2 = pathPoints.get(i + 1);
            float minX = Math.min(p1.x, p2.x);
            float maxX = Math.max(p1.x, p2.x);
            float minY = Math.min(p1.y, p2.y);
            float maxY = Math.max(p1.y, p2.y);
            // 完全包含
            if (bounds.contains(minX, minY, maxX, maxY))
                return true;
            // 完全相离
            if (maxX < bounds.left || maxY < bounds.top
                    || bounds.right < minX || bounds.bottom < minY)
                continue;
            // 贯穿
            if (segmentCrossesRect(p1, p2, bounds))
                return true;
        }
        return false;
    }
    // 检查线段是否穿过矩形
    private boolean segmentCrossesRect(PointF p1, PointF p2, RectF rect) {
        // 矩形的四条边
        return segmentsIntersect(p1, p2, rect.left, rect.top, rect.left, rect.bottom) || // 左边
                segmentsIntersect(p1, p2, rect.left, rect.bottom, rect.right, rect.bottom) || // 下边
                segmentsIntersect(p1, p2, rect.right, rect.bottom, rect.right, rect.top) || // 右边
                segmentsIntersect(p1, p2, rect.right, rect.top, rect.left, rect.top); // 上边
    }
}
