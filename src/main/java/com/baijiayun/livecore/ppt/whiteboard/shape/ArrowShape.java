/*
 * Draws a straight arrow from the inherited start point to a tip, with a triangular head that
 * grows with the paint's stroke width. setEnd stores the tip and calls updateWings to place the
 * two head corners behind it. draw maps these model points through the canvas matrix, paints the
 * shaft and the head, and caches the mapped coordinates in xs and ys. contains and getBounds read
 * only that cache, so they report nothing until draw has run.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArrowShape
        extends Shape {
    private float endX = 0;
    private float endY = 0;
    private ArrayList<PointF> points = new ArrayList<>();
    private double headAngle;
    private double headLength;
    private float wing1X, wing1Y;
    private float wing2X, wing2Y;

    /**
     * The head's legs are 20 plus the stroke width along the shaft and 8 plus the stroke width
     * across it. A stroke of 2 gives legs of 22 and 10, so headAngle is atan(10/22), about 0.43
     * rad, and headLength is the square root of 584, about 24.2.
     */
    public ArrowShape(Paint paint) {
        super(paint);
        double strokeWidth = paint.getStrokeWidth();
        double defaultArrowLength = 20 + strokeWidth;
        double defaultArrowWidth = 8 + strokeWidth;
        headAngle = Math.atan(defaultArrowWidth / defaultArrowLength);
        headLength = Math.sqrt(defaultArrowWidth * defaultArrowWidth + defaultArrowLength * defaultArrowLength);
        xs = new ArrayList<>();
        ys = new ArrayList<>();
    }

    // Mapped x and y coordinates of the drawn arrow, used for hit testing and bounds
    private List<Float> xs;
    private List<Float> ys;

    @Override
    public void setEnd(PointF point){
        endX = point.x;
        endY = point.y;
        updateWings();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void move(float offsetX, float offsetY) {

    }

    @Override
    public boolean isOnBorder(float x, float y) {
        return false;
    }

    @Override
    public ArrayList<PointF> getPoints() {
        return points;
    }

    @Override
    public void copyExtra(Shape oldShape) {
        // The cast requires an ArrowShape. Only the tip is copied, and the wing positions stay as
        // they were until updateWings runs.
        ArrowShape oldArrow = (ArrowShape) oldShape;
        endX = oldArrow.getEndX();
        endY = oldArrow.getEndY();
    }

    @Override
    public void resizeHandle(int h, float widthScale, float heightScale, RectF mBound) {

    }

    /**
     * Each wing is the tip minus the shaft direction, turned by plus or minus headAngle, stretched
     * to headLength and cut to whole numbers. With start (0,0), tip (100,0) and stroke 2, the
     * offsets are (22,10) and (22,-10), which put the wings at (78,-10) and (78,10).
     */
    public void updateWings() {
        double[] pt = computeWingPoint(endX - startPoint.x, endY - startPoint.y, headAngle, true, headLength);
        double[] pt2 = computeWingPoint(endX - startPoint.x, endY - startPoint.y, -headAngle, true, headLength);
        double l1X = endX - pt[0];
        double l1Y = endY - pt[1];
        double l2X = endX - pt2[0];
        double l2Y = endY - pt2[1];
        wing1X = new Double(l1X).intValue();
        wing1Y = new Double(l1Y).intValue();
        wing2X =new Double(l2X).intValue();
        wing2Y = new Double(l2Y).intValue();
    }


    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        // A zero-length arrow has no direction, so nothing is drawn and the caches keep their
        // previous contents.
        if (endX == startPoint.x && endY == startPoint.y)
            return;
        // Five x,y pairs: start, tip, both wings and the midpoint of the wing base. Mapping them
        // in one call puts all of them in the same canvas space.
        float[] mPoint = new float[10];
        mPoint[0] = startPoint.x;
        mPoint[1] = startPoint.y;
        mPoint[2] = endX;
        mPoint[3] = endY;
        mPoint[4] = wing1X;
        mPoint[5] = wing1Y;
        mPoint[6] = wing2X;
        mPoint[7] = wing2Y;
        mPoint[8] = (wing1X+wing2X)/2;
        mPoint[9] = (wing1Y+wing2Y)/2;
        matrix.mapPoints(mPoint);
        xs.clear();
        ys.clear();
        points.clear();
        int len = mPoint.length;
        for (int i = 0; i < len; i += 2) {
            xs.add(mPoint[i]);
            ys.add(mPoint[i + 1]);
        }
        // The shaft stops at the middle of the head's base rather than at the tip, so it meets the
        // triangle instead of running through it.
        canvas.drawLine(mPoint[0], mPoint[1], mPoint[8], mPoint[9], mPaint);
        points.add(new PointF(startPoint.x,startPoint.y));
        points.add(new PointF(endX,endY));
        Path arrowPath = new Path();
        arrowPath.moveTo(mPoint[2], mPoint[3]);
        arrowPath.lineTo(mPoint[4], mPoint[5]);
        arrowPath.lineTo(mPoint[6], mPoint[7]);
        arrowPath.close();
        canvas.drawPath(arrowPath, mPaint);
        points.add(new PointF(wing1X,wing1Y));
        points.add(new PointF(endX,endY));
        points.add(new PointF(wing2X,wing2Y));
    }

    @Override
    public boolean contains(float x, float y) {
        if (ys.isEmpty() || xs.isEmpty()) {
            return false;
        }
        // Sorting reorders the cache in place, so xs and ys no longer pair up by index; only the
        // first and last values are used. Before any draw the cache is empty and the result is
        // false.
        Collections.sort(xs);
        Collections.sort(ys);
        return xs.get(0) <= x
                && ys.get(0) <= y
                && xs.get(xs.size() - 1) >= x
                && ys.get(ys.size() - 1) >= y;
    }

    @Override
    public boolean intersects(RectF rect) {
        return false;
    }

    @Override
    public RectF getBounds() {
        if (xs.isEmpty() || ys.isEmpty()) {
            return null;
        }
        Collections.sort(xs);
        Collections.sort(ys);
        RectF rectF = new RectF();
        // Edges are cut to whole numbers and widened by one, so x values from 78.6 to 100.2 give
        // left 77 and right 101.
        rectF.left = xs.get(0).intValue() - 1;
        rectF.top = ys.get(0).intValue() - 1;
        rectF.right = xs.get(xs.size() - 1).intValue() + 1;
        rectF.bottom = ys.get(ys.size() - 1).intValue() + 1;
        return rectF;
    }

    /**
     * Rotates (x,y) by angle with the standard 2D rotation. Only when isArrow is set is the result
     * rescaled to the given length; otherwise it stays {0,0}.
     */
    public double[] computeWingPoint(float x, float y,double angle,boolean isArrow,double length){
        double[] wingPoint = new double[2];
        double wingX = x*Math.cos(angle)-y*Math.sin(angle);
        double wingY = x* Math.sin(angle)+ y*Math.cos(angle);
        if(isArrow){
            double scale = Math.sqrt(wingX*wingX+wingY*wingY);
            wingPoint[0] = wingX/scale *length;
            wingPoint[1] = wingY/scale *length;
        }
        return wingPoint;
    }

    public float getEndX() {
        return endX;
    }

    public void setEndX(int endX) {
        this.endX = endX;
    }

    public float getEndY() {
        return endY;
    }

    public void setEndY(int endY) {
        this.endY = endY;
    }
}
