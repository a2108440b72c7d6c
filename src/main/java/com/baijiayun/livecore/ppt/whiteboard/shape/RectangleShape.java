/*
 * Keeps a rectangle as the base start point plus a signed width and height, so dragging up or left
 * gives negative sizes. setEnd, setEndPosition and setRect set the size. draw maps the two corners
 * through the matrix, orders them by the signs of the size, strokes the outline, and optionally
 * fills a one-pixel-inset rectangle. contains, getBounds and intersects normalise the corners with
 * min/max in unmapped coordinates, and getPoints returns a closed five-vertex outline.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Nullable;

import java.util.ArrayList;

public class RectangleShape extends Shape {
    // 填充颜色，为 0 时不填充
    private int fillColor = 0x0;
    /**
     * Signed: negative when the end point is left of the start point, and likewise for height
     * above it.
     */
    private float width;
    private float height;
    /**
     * Rebuilt on every filled draw; null until the first one.
     */
    private Paint fillPaint;

    public RectangleShape(Paint mPaint) {
        super(mPaint);
        // Forces stroke style on the shared paint; draw reapplies it as well.
        this.mPaint.setStyle(Paint.Style.STROKE);
    }

    public RectangleShape(Paint mPaint, boolean fill) {
        super(mPaint);
        if (fill) {
            // The fill color is captured now, so later color changes to the paint affect only the
            // outline.
            fillColor = mPaint.getColor();
        }
        this.mPaint.setStyle(Paint.Style.STROKE);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public boolean isValid() {
        // A zero width or height, such as a tap with no drag, is invalid.
        return this.width != 0 && this.height != 0;
    }

    @Override
    public void setEnd(PointF point) {
        // Needs startPoint already set. Example: start (10,10) and end (5,20) give width -5 and
        // height 10.
        this.width = point.x - startPoint.x;
        this.height = point.y - startPoint.y;
    }

    @Override
    public ArrayList<PointF> getPoints() {
        // Builds a new list on every call. The first and last entries are the same startPoint
        // object, which closes the outline.
        ArrayList<PointF> points = new ArrayList<>();
        points.add(startPoint);
        points.add(new PointF(startPoint.x + width, startPoint.y));
        points.add(new PointF(startPoint.x + width, startPoint.y + height));
        points.add(new PointF(startPoint.x, startPoint.y + height));
        points.add(startPoint);
        return points;
    }


    @Override
    public void copyExtra(Shape shape) {
        // Throws ClassCastException for any other shape type; only the size is copied, not the
        // position or fill.
        RectangleShape rect = (RectangleShape) shape;
        this.width = rect.getWidth();
        this.height = rect.getHeight();
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        float[] mPts = {this.startPoint.x, this.startPoint.y, this.startPoint.x + this.width, this.startPoint.y + this.height};

        // mPts 为左上角 右下角 坐标
        matrix.mapPoints(mPts);
        mPaint.setStyle(Paint.Style.STROKE);
        // Picks the mapped corner pair so the first arguments are the smaller values. Example:
        // width -5 and height 10 take the second branch, using mPts[2] as left and mPts[1] as top.
        if (width < 0 && height < 0) {
            canvas.drawRect(mPts[2], mPts[3], mPts[0], mPts[1], mPaint);
        } else if (width < 0) {
            canvas.drawRect(mPts[2], mPts[1], mPts[0], mPts[3], mPaint);
        } else if (height < 0) {
            canvas.drawRect(mPts[0], mPts[3], mPts[2], mPts[1], mPaint);
        } else {
            canvas.drawRect(mPts[0], mPts[1], mPts[2], mPts[3], mPaint);
        }

        // 扩展涂实心
        if (this.fillColor != 0x0) {

            // Copies the stroke paint so its other settings carry over. The fill is inset by one
            // pixel on each side and truncated to int.
            fillPaint = new Paint(this.mPaint);
            fillPaint.setAntiAlias(true);
            fillPaint.setDither(true);
            fillPaint.setColor(this.fillColor);
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            fillPaint.setAlpha(0xFF);

            canvas.drawRect((int) (mPts[0] + 1), (int) (mPts[1] + 1), (int) (mPts[2] - 1),
                    (int) (mPts[3] - 1), fillPaint);
        }
    }


    @Override
    public boolean contains(float x, float y) {
        float left, top, right, bottom;
        // Normalises the signed size so the test works for rectangles dragged in any direction;
        // coordinates are unmapped.
        left = Math.min(startPoint.x, startPoint.x + width);
        right = Math.max(startPoint.x, startPoint.x + width);
        top = Math.min(startPoint.y, startPoint.y + height);
        bottom = Math.max(startPoint.y, startPoint.y + height);
        return left <= x && right >= x && top <= y && bottom >= y;
    }

    @Override
    public RectF getBounds() {
        RectF rectF = new RectF();
        rectF.left = Math.min(startPoint.x, startPoint.x + width);
        rectF.bottom = Math.max(startPoint.y, startPoint.y + height);
        rectF.right = Math.max(startPoint.x, startPoint.x + width);
        rectF.top = Math.min(startPoint.y, startPoint.y + height);
        return rectF;
    }

    @Override
    public void move(float x, float y) {
        startPoint.x = startPoint.x + x;
        startPoint.y = startPoint.y + y;
    }

    public void setRect(RectF rectF) {
        // A null rectangle is ignored; otherwise the position and size are both replaced.
        if (rectF == null) {
            return;
        }
        startPoint.x = rectF.left;
        startPoint.y = rectF.top;
        width = rectF.width();
        height = rectF.height();
    }


    public Paint getFillPaint() {
        return fillPaint;
    }

    @Override
    public boolean intersects(RectF area) {
        float left, top, right, bottom;
        left = Math.min(startPoint.x, startPoint.x + width);
        right = Math.max(startPoint.x, startPoint.x + width);
        top = Math.min(startPoint.y, startPoint.y + height);
        bottom = Math.max(startPoint.y, startPoint.y + height);
        // Same edge-inclusive overlap test as the other shapes, on the normalised unmapped box.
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

    public void setStartPosition(float x, float y) {
        startPoint.x = x;
        startPoint.y = y;
    }

    /**
     * Same computation as setEnd, taking raw coordinates instead of a PointF.
     */
    public void setEndPosition(float x, float y) {
        width = x - startPoint.x;
        height = y - startPoint.y;
    }

    @Override
    public void resizeHandle(int dragType, float touchX, float touchY, @Nullable RectF limitRect) {

    }

    @Override
    public boolean isOnBorder(float x, float y) {
        return false;
    }
}
