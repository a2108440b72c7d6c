/*
 * Models an ellipse on the whiteboard as a start corner plus signed width and height. It draws the
 * ellipse through a view matrix as a stroked outline with an optional fill. draw writes the
 * mapped, sorted rectangle into the shared bounds field. contains, isOnBorder and intersects all
 * test against that field, so hit tests follow the most recent draw and work in mapped
 * coordinates. getBounds, move and resizeHandle work on the unmapped start point and extents
 * instead, and resizeHandle scales them about the side opposite the dragged handle.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class OvalShape extends Shape {
    /**
     * Signed extents from startPoint: setEnd makes them negative when the end lies left of or
     * above the start, so readers take min and max.
     */
    private float width;
    private float height;
    private Paint fillPaint;
    /**
     * Screen-space rectangle written by draw and read by the hit tests; it stays all zero until
     * the first draw.
     */
    private RectF bounds;
    private RectF cachedBounds;
    /**
     * Cleared and refilled with sampled ellipse values on each intersects call.
     */
    private ArrayList<Double> distances;
    /**
     * With hasFill the stroke paint also serves as the fill paint; otherwise fillPaint stays null
     * and the oval is outline only.
     */
    public OvalShape(Paint paint, boolean hasFill) {
        super(paint);
        if (hasFill) {
            fillPaint = paint;
        }
        bounds = new RectF();
        cachedBounds = new RectF();
        distances = new ArrayList<>();
    }

    /**
     * Gives the fill its own paint; passing null gives an outline-only oval, as hasFill false
     * does.
     */
    public OvalShape(Paint paint, Paint fillPaint) {
        this(paint, false);
        this.fillPaint = fillPaint;
    }

    @Override
    public boolean isValid() {
        return width != 0 && height != 0;
    }

    @Override
    public void setEnd(PointF endPoint) {
        this.width = endPoint.x - startPoint.x;
        this.height = endPoint.y - startPoint.y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public void copyExtra(Shape other) {
        OvalShape ovalOther = (OvalShape) other;
        this.width = ovalOther.getWidth();
        this.height = ovalOther.getHeight();
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        // Both corners are mapped together and then sorted by min and max, because a negative
        // extent or a flipping matrix can swap them.
        float[] corners = {startPoint.x,startPoint.y,startPoint.x+width,startPoint.y+height};
        matrix.mapPoints(corners);
        // Changes the style on the paint object itself, so that paint stays in STROKE style after
        // drawing.
        mPaint.setStyle(Paint.Style.STROKE);
        bounds.left = Math.min(corners[0], corners[2]);
        bounds.top = Math.min(corners[1], corners[3]);
        bounds.right = Math.max(corners[0], corners[2]);
        bounds.bottom = Math.max(corners[1], corners[3]);
        canvas.drawOval(bounds, mPaint);
        if (fillPaint != null) {
            fillPaint.setStyle(Paint.Style.FILL);
            // The fill shrinks by 1 on each side so it sits inside the stroke; bounds keeps this
            // inset, so later hit tests on filled ovals use the smaller rectangle.
            bounds.left = bounds.left + 1;
            bounds.top = bounds.top + 1;
            bounds.right = bounds.right - 1;
            bounds.bottom = bounds.bottom - 1;
            canvas.drawOval(bounds, fillPaint);
        }
    }

    @Override
    public boolean contains(float x, float y) {
        //扩大一定范围，避免不好选中
        int padding = 15;
        // Grows bounds by 15 on every side, tests, then shrinks it back, leaving bounds unchanged;
        // e.g. bounds 10..50 accepts x from -5 to 65.
        bounds.inset(-padding, -padding);
        boolean contains = bounds.contains(x, y);
        bounds.inset(padding, padding);
        return contains;
    }

    @Override
    public boolean isOnBorder(float x, float y) {
        //点x，y在椭圆边缘的判定
        //点是否在椭圆内由该表达式计算结果与1大小关系决定
        double checkValue = computeEllipseDistance(x, y);
        // Filled ovals accept any interior point; outline ovals accept values within 0.2 of 1.
        // With a=50 and b=25, a point 55 right of the centre gives 1.21, which lies outside the
        // 0.8..1.2 band.
        if ( fillPaint != null) {
            //填充椭圆边缘要求较小，减少判定圆内
            return checkValue < 1;
        } else {
            //非填充椭圆边缘要求较大，判定在椭圆线上就选中
            return Math.abs(checkValue - 1) < 0.2f;
        }
    }

    @Override
    public boolean intersects(RectF rect) {
        // cachedBounds now refers to the same object as bounds, so this test uses the rectangle
        // from the last draw.
        cachedBounds = bounds;
        if (rect.right < cachedBounds.left
                || rect.bottom < cachedBounds.top
                || cachedBounds.right < rect.left
                || cachedBounds.bottom < rect.top)
            return false;
        // A rectangle that encloses the whole oval always hits; otherwise the oval is sampled at
        // the four rectangle corners.
        if (rect.contains(cachedBounds)) {
            return true;
        }
        boolean in = false;
        boolean out = false;
        distances.clear();
        distances.add(computeEllipseDistance(rect.left, rect.top));
        distances.add(computeEllipseDistance(rect.left, rect.bottom));
        distances.add(computeEllipseDistance(rect.right, rect.top));
        distances.add(computeEllipseDistance(rect.right, rect.bottom));

        // The centre is truncated to whole pixels. Edge points level with it are added only when
        // they lie on the rectangle, which catches a rectangle that cuts one side of the oval
        // while all its corners lie outside.
        int centerX = (int)cachedBounds.centerX();
        int centerY = (int)cachedBounds.centerY();

        if (isInside(rect, rect.left, centerY))
            distances.add(computeEllipseDistance(rect.left, centerY));

        if (isInside(rect, rect.right, centerY))
            distances.add(computeEllipseDistance(rect.right, centerY));

        if (isInside(rect, centerX, rect.top))
            distances.add(computeEllipseDistance(centerX, rect.top));

        if (isInside(rect, centerX, rect.bottom))
            distances.add(computeEllipseDistance(centerX, rect.bottom));

        if (fillPaint != null) {
            for (Double distance : distances) {
                if (distance < 1)
                    return true;
            }
            return false;
        }
        else {
            // Outline oval: it is a hit when a sample lies exactly on the curve or samples lie on
            // both sides of it. A rectangle wholly inside the oval misses.
            for (double distance : distances) {
                if (distance == 1)
                    return true;

                if (distance < 1) {
                    in = true;
                } else {
                    out = true;
                }
            }
            return in && out;
        }
    }

    /**
     * Returns ((x-x0)/a)² + ((y-y0)/b)² against bounds: below 1 is inside, 1 is on the curve,
     * above 1 is outside. For bounds 0..100 by 0..50, (100,25) gives 1 and the centre (50,25)
     * gives 0. A zero a or b makes the division give infinity or NaN.
     */
    private double computeEllipseDistance(float x, float y){
        float a = (bounds.right - bounds.left)/2;
        float b = (bounds.bottom - bounds.top)/2;
        float x0 = bounds.left + a;
        float y0 = bounds.top + b;
        return ((Math.pow(x0 - x , 2) )/(a * a) + (Math.pow(y0 - y , 2))/(b * b));
    }

    /**
     * Inclusive test that also requires a non-empty rectangle, so an inverted or zero-size rect
     * never holds a point.
     */
    private boolean isInside(RectF rect, float x, float y) {
        return rect.left < rect.right && rect.top < rect.bottom
                && x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom;
    }

    @Override
    public RectF getBounds() {
        // A new rectangle in unmapped shape coordinates, sorted from the signed extents, unlike
        // the mapped bounds field.
        RectF bounds = new RectF();
        bounds.left = Math.min(startPoint.x, startPoint.x + width);
        bounds.bottom = Math.max(startPoint.y, startPoint.y + height);
        bounds.right = Math.max(startPoint.x + width, startPoint.x);
        bounds.top = Math.min(startPoint.y, startPoint.y + height);
        return bounds;
    }

    @Override
    public ArrayList<PointF> getPoints() {
        return null;
    }

    @Override
    public void move(float dx, float dy) {
        startPoint.x += dx;
        startPoint.y += dy;
    }

    @Override
    public void resizeHandle(int activeHandle, float dx, float dy, RectF oldBounds) {
        if (oldBounds == null) {
            oldBounds = getBounds();
        }
        float startx = oldBounds.left;
        float endx = oldBounds.right;
        float starty = oldBounds.top;
        float endy = oldBounds.bottom;
        switch (activeHandle) {

            // dx and dy act as scale factors: the corner opposite the handle stays fixed. A
            // negative factor moves the anchor to the far side of the old bounds and uses its
            // magnitude, which mirrors the oval. E.g. x range 0..100 with startPoint.x 0: dx 0.5
            // gives 100+(0-100)·0.5 = 50 and width 50, so 50..100; dx -0.5 gives -50..0.
            case 0: //left_top
                if (dx < 0 && dy < 0) {
                    endx = endx - oldBounds.width();
                    endy = endy - oldBounds.height();
                    dx = -dx;
                    dy = -dy;
                } else if (dx < 0) {
                    endx = endx - oldBounds.width();
                    dx = -dx;
                } else if (dy < 0){
                    endy = endy - oldBounds.height();
                    dy = -dy;
                }
                startPoint.x = endx + (startPoint.x - oldBounds.right) * dx;
                startPoint.y = endy + (startPoint.y - oldBounds.bottom) * dy;
                width *= dx;
                height *= dy;
                break;
            // Left middle: only x scales, anchored on the right edge.
            case 1: //left_middle
                if (dx < 0) {
                    endx = endx - oldBounds.width();
                    dx = -dx;
                }
                startPoint.x = endx + (startPoint.x - oldBounds.right) * dx;
                width *= dx;
                break;
            // Left bottom: anchored on the right and top edges; a negative dy moves the top anchor
            // down to the old bottom.
            case 2: //left_bottom
                if (dx < 0 && dy < 0) {
                    endx = endx - oldBounds.width();
                    starty = starty + oldBounds.height();
                    dx = -dx;
                    dy = -dy;
                } else if (dx < 0) {
                    endx = endx - oldBounds.width();
                    dx = -dx;
                } else if (dy < 0){
                    starty = starty + oldBounds.height();
                    dy = -dy;
                }
                startPoint.x = endx + (startPoint.x - oldBounds.right) * dx;
                startPoint.y = starty + Math.abs(startPoint.y - oldBounds.top) * dy;
                width *= dx;
                height *= dy;
                break;
            // Bottom middle: only y scales, anchored on the top edge.
            case 3://bottom_middle
                if (dy < 0) {
                    starty = starty + oldBounds.height();
                    dy = -dy;
                }
                height *= dy;
                startPoint.y = starty + Math.abs(startPoint.y - oldBounds.top) * dy;
                break;
            // Bottom right, which SelectionBoxShape.findHandle reports as 4: anchored on the left
            // and top edges.
            case 4:
                if (dx < 0 && dy < 0) {
                    startx = startx + oldBounds.width();
                    starty = starty + oldBounds.height();
                    dx = -dx;
                    dy = -dy;
                } else if (dx < 0) {
                    startx = startx + oldBounds.width();
                    dx = -dx;
                } else if (dy < 0){
                    starty = starty + oldBounds.height();
                    dy = -dy;
                }
                startPoint.x = startx + (startPoint.x - oldBounds.left) * dx;
                startPoint.y = starty + (startPoint.y - oldBounds.top) * dy;
                width *= dx;
                height *= dy;
                break;
            // Right middle: only x scales, anchored on the left edge.
            case 5: //right_middle
                if (dx < 0) {
                    startx = startx + oldBounds.width();
                    dx = -dx;
                }
                width *= dx;
                startPoint.x =  startx + Math.abs(startPoint.x - oldBounds.left) * dx;
                break;
            // Right top: anchored on the left and bottom edges.
            case 6: //right_top
                if (dx < 0 && dy < 0) {
                    startx = startx + oldBounds.width();
                    endy = oldBounds.bottom - oldBounds.height();
                    dx = -dx;
                    dy = -dy;
                } else if (dx < 0) {
                    startx = startx + oldBounds.width();
                    dx = -dx;
                } else if (dy < 0){
                    endy = oldBounds.bottom - oldBounds.height();
                    dy = -dy;
                }
                startPoint.x = startx + (startPoint.x - oldBounds.left) * dx;
                startPoint.y = endy + (startPoint.y - oldBounds.bottom) * dy;
                width *= dx;
                height *= dy;
                break;
            // Top middle: only y scales, anchored on the bottom edge.
            case 7://top_middle
                if (dy < 0) {
                    endy = endy - oldBounds.height();
                    dy = -dy;
                }
                startPoint.y = endy + (startPoint.y - oldBounds.bottom) * dy;
                height *= dy;
                break;
        }
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
