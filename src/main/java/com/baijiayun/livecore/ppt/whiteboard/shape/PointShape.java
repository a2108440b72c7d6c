/*
 * Draws a single point marker on the whiteboard as a faint 20-pixel circle under an opaque
 * 10-pixel dot, after mapping its stored position through the view matrix. placeAt positions the
 * marker and sets it valid, and draw clears that flag again. Hit testing, moving and resizing do
 * nothing.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class PointShape extends Shape {
    private boolean valid = false;


    public PointShape(Paint paint) {
        super(paint);
        mPaint.setColor(Color.RED);
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        float[] point = new float[2];
        point[0] = startPoint.x;
        point[1] = startPoint.y;
        matrix.mapPoints(point);
        // The outer circle uses alpha 100, then alpha goes back to 255 for the inner dot, so the
        // paint is left opaque.
        mPaint.setAlpha(100);
        canvas.drawCircle(point[0], point[1], 20, mPaint);
        mPaint.setAlpha(255);
        canvas.drawCircle(point[0], point[1], 10, mPaint);
        valid = false;
    }

    @Override
    public RectF getBounds() {
        // Bounds use unmapped coordinates with a fixed half-width of 20, so a point at (100,50)
        // gives (80,30)-(120,70).
        return new RectF(startPoint.x - 20, startPoint.y - 20, startPoint.x + 20, startPoint.y + 20);
    }

    public void placeAt(float x, float y) {
        startPoint.x = x;
        startPoint.y = y;
        valid = true;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public boolean isValid() {
        return this.valid;
    }

    @Override
    public boolean contains(float x, float y) {
        return false;
    }

    @Override
    public boolean intersects(RectF rect) {
        return false;
    }

    @Override
    public boolean isOnBorder(float x, float y) {
        return false;
    }

    @Override
    public ArrayList<PointF> getPoints() {
        return null;
    }

    @Override
    public void move(float x, float y) {

    }

    @Override
    public void setEnd(PointF point) {
        // Keeps the given PointF itself, so later changes to that object move the marker.
        this.startPoint = point;
    }

    @Override
    public void resizeHandle(int activeHandle, float scaleX, float scaleY, RectF oldBounds) {

    }

    @Override
    public void copyExtra(Shape other) {
        this.valid = true;
    }


}
