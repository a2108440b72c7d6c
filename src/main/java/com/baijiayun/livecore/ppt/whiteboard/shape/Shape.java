/*
 * Base for whiteboard shapes: holds an id, a generated number, a paint and a start point, and
 * declares the geometry, hit-testing, drawing and resizing operations each concrete shape
 * supplies. copyFrom copies the shared fields, then hands subclass state to copyExtra.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Nullable;

import com.baijiayun.livecore.ppt.shapes.ShapeFactory;

import java.util.ArrayList;

public abstract class Shape {
    public String id;
    public String number;
    PointF startPoint;
    public Paint mPaint;


    public Shape(Paint defaultPaint) {
        if (defaultPaint == null) {
            defaultPaint = new Paint();
        }
        // Copies the given paint so later edits to this shape's paint leave the caller's
        // untouched; a null argument falls back to a fresh default Paint.
        mPaint = new Paint(defaultPaint);
        number = ShapeFactory.generateId();
        startPoint = new PointF();
    }

    /**
     * Unlike the constructor, stores the passed paint itself, so it stays shared with the caller.
     */
    public void setPaint(Paint mPaint) {
        this.mPaint = mPaint;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setStartPoint(PointF startPoint) {
        this.startPoint = startPoint;
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    public abstract void setEnd(PointF pointF);

    public abstract boolean contains(float x, float y);

    public abstract RectF getBounds();

    public abstract void move(float x, float y);

    public abstract void draw(Canvas canvas, Matrix matrix);

    public abstract boolean intersects(RectF area);

    public abstract boolean isValid();

    public abstract void copyExtra(Shape shape);

    public abstract void resizeHandle(int dragType, float touchX, float touchY, @Nullable RectF limitRect);

    public abstract boolean isOnBorder(float x, float y);

    public abstract ArrayList<PointF> getPoints();

    /**
     * Shares the source's paint and start point rather than copying them, so in-place edits on
     * either shape show in both; copyExtra runs last for subclass fields.
     */
    public void copyFrom(Shape from) {
        id = from.id;
        number = from.number;
        mPaint = from.getPaint();
        startPoint = from.getStartPoint();
        copyExtra(from);
    }

    /**
     * Keeps identity equality, so two shapes with equal fields are still distinct.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
