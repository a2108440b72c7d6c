/*
 * Builds a closed polygon outlining an arrow from the start point to the end point, optionally
 * with a second head at the start, strokes it, and fills it when the shape was created with fill.
 * computeArrow derives the vertices from the segment's length and angle. It relies on rotatePoint,
 * which turns points about the shared headX/headY pivot and writes into tempPoint, and on
 * mirrorPoint, which reflects a point across the segment. draw maps the vertices through the
 * matrix, records the mapped integer box used by contains and intersects, and stores the unmapped
 * vertices in points. getBounds recomputes the box in unmapped coordinates.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * 由起点和终点计算出箭头多边形并绘制
 */
public class PolygonArrowShape extends Shape {
    private PointF endPoint;

    /**
     * Shaft thickness; computeArrow overwrites it on every call.
     */
    private float lineWidth;
    /**
     * Zero means outline only; otherwise it holds the paint's color captured at construction.
     */
    private int fillColor;
    /**
     * 箭头倾斜角度
     */
    private double arrowAngle = Math.PI * 2 / 3;
    /**
     * Output slot of rotatePoint: each call overwrites it, so its coordinates must be read before
     * the next rotation.
     */
    private PointF tempPoint = new PointF();
    // 旋转中心点
    private double headX, headY;

    /**
     * Start inverted so that before the first draw left exceeds right, and contains and intersects
     * then return false for ordinary inputs.
     */
    private int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE,
            bottom = Integer.MIN_VALUE, top = Integer.MAX_VALUE;

    private boolean doubleArrow;
    private Paint fillPaint;
    /**
     * Unmapped polygon vertices from the last draw, used in place of the two endpoints.
     */
    private ArrayList<PointF> points = new ArrayList<>();

    public PolygonArrowShape(Paint mPaint, boolean fill, boolean doubleArrow) {
        // The paint passed in is the one the base class holds, so forcing its stroke width to 2
        // also changes it for any other holder of that Paint.
        super(mPaint);
        this.mPaint = mPaint;
        this.mPaint.setStrokeWidth(2.f);
        lineWidth = this.mPaint.getStrokeWidth();
        fillColor = fill ? mPaint.getColor() : 0;
        this.doubleArrow = doubleArrow;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        // A zero-length segment has no direction, so nothing is drawn and the previous bounds and
        // points are left as they were.
        if (startPoint == null || endPoint == null ||
                (endPoint.x - startPoint.x) == 0 &&
                (endPoint.y - startPoint.y) == 0) {
            return;
        }
        float[] mPts = computeArrow();
        if (mPts == null) {
            return;
        }
        // 存储原始点
        float[] temp = new float[mPts.length];
        // Keeps the unmapped vertices, because mapPoints below overwrites mPts in place.
        for (int i = 0; i < mPts.length; i++) {
            temp[i] = mPts[i];
        }
        // 点的转换
        if (matrix != null) {
            matrix.mapPoints(mPts);
        }

        Path path = new Path();
        path.moveTo(mPts[0], mPts[1]);

        // Seeds the box from the first vertex so the loop only has to widen it; values are
        // truncated to int.
        left = (int) mPts[0];
        right = (int) mPts[0];
        top = (int) mPts[1];
        bottom = (int) mPts[1];
        points.clear();
        points.add(new PointF(temp[0], temp[1]));
        // Vertices are stored as x,y pairs, hence the step of 2.
        for (int i = 2; i < mPts.length; i += 2) {
            points.add(new PointF(temp[i], temp[i + 1]));
            path.lineTo(mPts[i], mPts[i + 1]);

            if (mPts[i] > right) {
                right = (int) mPts[i];
            }
            if (mPts[i + 1] > bottom) {
                bottom = (int) mPts[i + 1];
            }
            if (mPts[i] < left) {
                left = (int) mPts[i];
            }
            if (mPts[i + 1] < top) {
                top = (int) mPts[i + 1];
            }
        }
        path.close();

        if (canvas != null) {
            canvas.drawPath(path, mPaint);
        }

        // 扩展涂实心
        if (this.fillColor != 0x0 && canvas != null) {

            // Created once and reused; color, style and full opacity are reapplied on every draw,
            // so the fill ignores the alpha of the stroke color.
            if (fillPaint == null) {
                fillPaint = new Paint();
            }
            fillPaint.setAntiAlias(true);
            fillPaint.setDither(true);
            fillPaint.setColor(this.fillColor);
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            fillPaint.setAlpha(0xFF);
            canvas.drawPath(path, fillPaint);
        }

    }


    @Override
    public boolean contains(float x, float y) {
        return left <= x && top <= y && right >= x && bottom >= y;
    }

    @Override
    public RectF getBounds() {
        // Same vertices as draw but unmapped, so this box is in shape coordinates, unlike the one
        // contains uses.
        float[] mPts = computeArrow();
        if (mPts == null) {
            return null;
        }
        int left = (int) mPts[0], right = (int) mPts[0],
                bottom = (int) mPts[1], top = (int) mPts[1];
        for (int i = 2; i < mPts.length; i += 2) {
            if (mPts[i] > right) {
                right = (int) mPts[i];
            }
            if (mPts[i + 1] > bottom) {
                bottom = (int) mPts[i + 1];
            }
            if (mPts[i] < left) {
                left = (int) mPts[i];
            }
            if (mPts[i + 1] < top) {
                top = (int) mPts[i + 1];
            }
        }

        return new RectF(left, top, right, bottom);
    }

    /**
     * 計算箭頭的坐標
     */
    private float[] computeArrow() {

        // With the default stroke width of 2 this threshold is 10.
        float maxLineWidth = 5.f * mPaint.getStrokeWidth();

        float overallLength = distance(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
        double angle = Math.atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x);
        if (angle == Double.NaN) {
            return null;
        }

        // The head length comes out as the smaller of one fifth of the total length and 10: a
        // length of 30 gives 6, a length of 100 gives 20, which is capped to 10.
        float arrowLength = 10;
        if (overallLength < maxLineWidth) {
            lineWidth = mPaint.getStrokeWidth();
            arrowLength = overallLength / 5;
        } else {
            lineWidth = maxLineWidth;
            float tempArrowLength = overallLength / 5;
            if (tempArrowLength > arrowLength) {
                // nothing to do
            } else {
                arrowLength = tempArrowLength;
            }
        }
        // Whichever branch ran, the shaft width ends as twice the stroke width, 4 with the default
        // stroke.
        lineWidth = 2 * mPaint.getStrokeWidth();

        // The head's base point lies arrowLength back from the tip along the segment and is the
        // pivot for the barbs.
        headX = endPoint.x - arrowLength * Math.cos(angle);
        headY = endPoint.y - arrowLength * Math.sin(angle);

        // One head needs 8 vertices (16 floats); a double arrow needs 11 (22 floats).
        float[] mPts;
        if (doubleArrow) {
            mPts = new float[22];
        } else {
            mPts = new float[16];
        }

        // First shaft corner: the start point offset by half the shaft width. mPts[2..3] carry it
        // forward by the shaft length, overallLength minus arrowLength.
        mPts[0] = (float) (startPoint.x + (lineWidth / 2) * Math.sin(angle));
        mPts[1] = (float) (startPoint.y + (lineWidth / 2) * Math.cos(angle));
        mPts[2] = (float) ((startPoint.x + (lineWidth / 2) * Math.sin(angle)) + (overallLength - arrowLength)
                * Math.cos(angle));
        mPts[3] = (float) ((startPoint.y + (lineWidth / 2) * Math.cos(angle)) + (overallLength - arrowLength)
                * Math.sin(angle));

        // Rotating the tip by 120° about the pivot gives one barb, and rotating that result again
        // gives the other. The tip and the two barbs therefore sit evenly spaced around the pivot.
        rotatePoint(endPoint, arrowAngle);
        mPts[4] = tempPoint.x;
        mPts[5] = tempPoint.y;

        mPts[6] = endPoint.x;
        mPts[7] = endPoint.y;

        rotatePoint(tempPoint, arrowAngle);
        mPts[8] = tempPoint.x;
        mPts[9] = tempPoint.y;

        // The opposite shaft corner is the first corner reflected across the start–end line, with
        // both coordinates truncated to int.
        Point mp = mirrorPoint(new Point((int) (startPoint.x + (lineWidth / 2) * Math.sin(angle)),
                (int) (startPoint.y + (lineWidth / 2) * Math.cos(angle))));
        mPts[10] = (float) (mp.x + (overallLength - arrowLength) * Math.cos(angle));
        mPts[11] = (float) (mp.y + (overallLength - arrowLength) * Math.sin(angle));
        mPts[12] = mp.x;
        mPts[13] = mp.y;

        // For the second head the pivot becomes the start point. The tip is placed arrowLength
        // beyond the start, opposite the end, and is rotated twice as above.
        if (doubleArrow) {
            headX = startPoint.x;
            headY = startPoint.y;
            rotatePoint(new PointF(startPoint.x - (int) (arrowLength * Math.cos(angle)),
                    startPoint.y - (int) (arrowLength * Math.sin(angle))), arrowAngle);
            mPts[14] = tempPoint.x;
            mPts[15] = tempPoint.y;

            mPts[16] = startPoint.x - (int) (arrowLength * Math.cos(angle));
            mPts[17] = startPoint.y - (int) (arrowLength * Math.sin(angle));

            rotatePoint(tempPoint, arrowAngle);
            mPts[18] = tempPoint.x;
            mPts[19] = tempPoint.y;

            mPts[20] = mp.x;
            mPts[21] = mp.y;
        } else {
            // Single arrow: the last vertex repeats the first shaft corner, closing the outline.
            mPts[14] = (float) (startPoint.x + (lineWidth / 2) * Math.sin(angle));
            mPts[15] = (float) (startPoint.y + (lineWidth / 2) * Math.cos(angle));
        }
        return mPts;
    }

    @Override
    public void move(float x, float y) {
        this.endPoint.x = endPoint.x + x;
        this.endPoint.y = endPoint.y + y;
        startPoint.x = startPoint.x + x;
        startPoint.y = startPoint.y + y;
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    // 求点关于起点到终点所在直线的对称点
    private Point mirrorPoint(Point p) {
        // Writes the line through start and end as A·x + B·y + C = 0 and reflects p across it.
        // Example: start (0,0), end (10,0), p (3,4) gives A=0, B=-10, C=0 and factor 0.8, so the
        // result is (3,-4).
        Point mp = new Point();

        float coefA = endPoint.y - startPoint.y;
        float coefB = startPoint.x - endPoint.x;
        float coefC = startPoint.y * (endPoint.x - startPoint.x)
                - startPoint.x * (endPoint.y - startPoint.y);

        float norm = (coefA * coefA) + (coefB * coefB);

        float factor = (float) (-2 * ((coefA * p.x) + (coefB * p.y) + coefC) / norm);

        mp.x = (int) (coefA * factor + p.x);
        mp.y = (int) (coefB * factor + p.y);

        return mp;
    }

    private void rotatePoint(PointF p, double angle) {
        // Rotates p by angle radians about (headX, headY) and truncates the result. Example: pivot
        // (0,0), p (10,0) and 2π/3 give about (-5, 8.66), stored as (-5, 8).
        double preX = p.x - headX;
        double preY = p.y - headY;
        double resX = (preX * Math.cos(angle)) - (preY * Math.sin(angle));
        double resY = (preX * Math.sin(angle)) + (preY * Math.cos(angle));
        tempPoint.x = (int) (resX + headX);
        tempPoint.y = (int) (resY + headY);
    }

    @Override
    public boolean intersects(RectF area) {
        // Uses the screen-space box from the last draw, so it matches contains rather than
        // getBounds.
        if (area.right < left) {
            return false;
        }
        if (area.bottom < top) {
            return false;
        }
        if (right < area.left) {
            return false;
        }
        if (bottom < area.top) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isValid() {
        if (this.endPoint == null || startPoint == null) {
            return false;
        }
        return true;
    }

    /**
     * Stays null until a filled arrow has been drawn.
     */
    public Paint getFillPaint() {
        return fillPaint;
    }

    @Override
    public void setEnd(PointF endPoint) {
        // Keeps the caller's PointF itself, so later changes to that object move the arrow's tip.
        this.endPoint = endPoint;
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
