/*
 * Draws a straight segment from the base class's start point to an end point supplied through
 * setEnd. draw maps both points through the view matrix, strokes the line, refreshes the points
 * list and caches the mapped bounding box in left/right/top/bottom. contains tests that cached
 * screen-space box, so it only reflects the most recent draw. getBounds and intersects work on the
 * unmapped endpoints, and move shifts both endpoints in place.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Nullable;

import java.util.ArrayList;

public class LineShape extends Shape {

    /**
     * Assigned by setEnd and null until then, which makes isValid report the shape as invalid.
     */
    private PointF endPoint;
    /**
     * Refilled on every draw with the two endpoint objects themselves, so a later move is visible
     * through this list without another draw.
     */
    private ArrayList<PointF> points = new ArrayList<>();
    /**
     * Screen-space box of the last drawn segment; all zero before the first draw.
     */
    private float left, right, top, bottom;

    public LineShape(Paint mPaint) {
        super(mPaint);
    }


    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        // Example: start (0,0) and end (10,5) under a 2x scale map to (0,0,20,10), giving left 0,
        // right 20, top 0 and bottom 10.
        float[] mPts = {startPoint.x, startPoint.y, endPoint.x, endPoint.y};
        matrix.mapPoints(mPts);
        points.clear();
        points.add(startPoint);
        points.add(endPoint);

        left = Math.min(mPts[0], mPts[2]);
        right = Math.max(mPts[0], mPts[2]);
        top = Math.min(mPts[1], mPts[3]);
        bottom = Math.max(mPts[1], mPts[3]);

        canvas.drawLine(mPts[0], mPts[1], mPts[2], mPts[3], mPaint);
    }


    @Override
    public boolean contains(float x, float y) {
        // Tests the whole bounding box rather than the distance to the line, so a horizontal
        // segment has a zero-height box and only points exactly on its y match.
        return left <= x && right >= x && top <= y && bottom >= y;
    }


    @Override
    public RectF getBounds() {
        return new RectF(Math.min(startPoint.x, endPoint.x),
                Math.min(startPoint.y, endPoint.y),
                Math.max(startPoint.x, endPoint.x),
                Math.max(startPoint.y, endPoint.y));
    }

    @Override
    public void move(float x, float y) {
        this.startPoint.x = startPoint.x + x;
        this.startPoint.y = startPoint.y + y;
        this.endPoint.x = endPoint.x + x;
        this.endPoint.y = endPoint.y + y;
    }

    @Override
    public boolean intersects(RectF area) {
        float localleft, localtop, localright, localbottom;
        localleft = Math.min(startPoint.x, endPoint.x);
        localright = Math.max(startPoint.x, endPoint.x);
        localtop = Math.min(startPoint.y, endPoint.y);
        localbottom = Math.max(startPoint.y, endPoint.y);
        // Returns false only when the area lies wholly to one side of the segment's box; boxes
        // that merely touch at an edge count as intersecting.
        if (area.right < localleft) {
            return false;
        }
        if (area.bottom < localtop) {
            return false;
        }
        if (localright < area.left) {
            return false;
        }
        if (localbottom < area.top) {
            return false;
        }
        return true;
    }


    @Override
    public boolean isValid() {
        if (endPoint == null || startPoint == null) {
            return false;
        }
        return true;
    }

    @Override
    public void setEnd(PointF pointF) {
        endPoint = pointF;
    }


    @Override
    public ArrayList<PointF> getPoints() {
        return points;
    }

    @Override
    public void resizeHandle(int dragType, float touchX, float touchY, @Nullable RectF limitRect) {

    }

    @Override
    public void copyExtra(Shape shape) {

    }

    @Override
    public boolean isOnBorder(float x, float y) {
        return false;
    }
}
