/*
 * Draws a selection rectangle with eight white square handles and turns drags on those handles
 * into scale factors. The handles are numbered 0 top-left, 1 left-middle, 2 bottom-left, 3
 * bottom-middle, 4 bottom-right, 5 right-middle, 6 top-right and 7 top-middle. findHandle maps a
 * point to one of these codes, and setActiveHandle stores the code that computeScale then reads.
 * computeScale returns width and height factors measured from the opposite side and switches
 * activeHandle when a drag crosses that anchor. draw maps the box through the view matrix, while
 * the hit tests and handle lookup use unmapped coordinates.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class SelectionBoxShape extends Shape {
    private float width;
    private float height;
    /**
     * Handles are drawn with a half-side of handleSize/4 = 5 (integer division), so each one is a
     * 10×10 square.
     */
    private final int handleSize = 20;
    /**
     * -1 means no handle is active, and computeScale then returns null.
     */
    private int activeHandle = -1;
    private boolean showHandles = true;
    private Paint handlePaint;
    public SelectionBoxShape(Paint paint) {
        super(paint);
        // Changes the given paint object itself to STROKE.
        mPaint.setStyle(Paint.Style.STROKE);
        // Handles have their own white fill paint, so the frame paint keeps its stroke style.
        handlePaint = new Paint();
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setActiveHandle(int activeHandle) {
        this.activeHandle = activeHandle;
    }

    public void setShowHandles(boolean showHandles) {
        this.showHandles = showHandles;
    }

    public boolean isShowHandles() {
        return showHandles;
    }

    public int getActiveHandle() {
        return activeHandle;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        // Corners are mapped through the matrix and sorted, so the handles sit on the visible
        // corners whatever the signs of the extents.
        float[] corners = {startPoint.x,startPoint.y,startPoint.x+width,startPoint.y+height};
        matrix.mapPoints(corners);

        float leftPos = Math.min(corners[0], corners[2]);
        float rightPos = Math.max(corners[0], corners[2]);
        float topPos = Math.min(corners[1], corners[3]);
        float bottomPos = Math.max(corners[1], corners[3]);
        float rectWidth = rightPos - leftPos;
        float rectHeight = bottomPos - topPos;


        canvas.drawRect(leftPos, topPos, rightPos, bottomPos, mPaint);
        if (!showHandles) {
            return;
        }
        float handleLength = handleSize / 4;
        //左上
        canvas.drawRect(leftPos - handleLength, topPos - handleLength, leftPos + handleLength, topPos + handleLength, handlePaint);

        //右上
        canvas.drawRect(rightPos - handleLength, topPos - handleLength, rightPos + handleLength, topPos + handleLength, handlePaint);

        //右下
        canvas.drawRect(rightPos - handleLength, bottomPos - handleLength, rightPos + handleLength, bottomPos + handleLength, handlePaint);

        //左下
        canvas.drawRect(leftPos - handleLength, bottomPos - handleLength, leftPos + handleLength, bottomPos + handleLength, handlePaint);

        //中上
        canvas.drawRect(leftPos + Math.abs(rectWidth / 2) - handleLength, topPos - handleLength, leftPos + Math.abs(rectWidth / 2) + handleLength, topPos + handleLength, handlePaint);

        //左中
        canvas.drawRect(leftPos - handleLength, topPos + Math.abs(rectHeight / 2) - handleLength, leftPos + handleLength, topPos + Math.abs(rectHeight / 2) + handleLength, handlePaint);

        //右中
        canvas.drawRect(rightPos - handleLength, topPos + Math.abs(rectHeight / 2) - handleLength, rightPos + handleLength, topPos + Math.abs(rectHeight / 2) + handleLength, handlePaint);

        //中下
        canvas.drawRect(leftPos + Math.abs(rectWidth / 2) - handleLength, bottomPos - handleLength, leftPos + Math.abs(rectWidth / 2) + handleLength, bottomPos + handleLength, handlePaint);

    }

    /**
     * Tests the eight handle points in a fixed order, using unmapped startPoint plus signed width
     * and height, each with a hit square of half-side 5 + 20 = 25; the first match wins. On a
     * small box the areas overlap: at width 40, top-left covers x -25..25 and top-middle covers
     * -5..45, so a point at x 10 on the top edge returns 0.
     */
    public int findHandle(float x, float y) {
        int padding = 20;
        //左上
        if (x >= startPoint.x - handleSize / 4 - padding && x <= startPoint.x + handleSize / 4 + padding
                && y >= startPoint.y - handleSize / 4 - padding && y <= startPoint.y + handleSize / 4 + padding) {
            return 0;
        }
        //中上
        if (x >= startPoint.x + width/2 - handleSize / 4 - padding && x <= startPoint.x + width/2 + handleSize / 4 + padding
                && y >= startPoint.y - handleSize / 4 - padding && y <= startPoint.y + handleSize / 4 + padding) {
            return 7;
        }
        //右上
        if (x >= startPoint.x + width - handleSize / 4 - padding && x <= startPoint.x + width + handleSize / 4 + padding
                && y >= startPoint.y - handleSize / 4 - padding && y <= startPoint.y + handleSize / 4 + padding) {
            return 6;
        }
        //左中
        if (x >= startPoint.x - handleSize / 4 - padding && x <= startPoint.x + handleSize / 4 + padding
                && y >= startPoint.y  + height / 2 - handleSize / 4 - padding && y <= startPoint.y + height / 2 + handleSize / 4 + padding) {
            return 1;
        }
        //右中
        if (x >= startPoint.x + width - handleSize / 4 - padding && x <= startPoint.x + width + handleSize / 4 + padding
                && y >= startPoint.y + height / 2 - handleSize / 4 - padding && y <= startPoint.y + height / 2 + handleSize / 4 + padding) {
            return 5;
        }
        //左下
        if (x >= startPoint.x - handleSize / 4 - padding && x <= startPoint.x + handleSize / 4 + padding
                && y >= startPoint.y + height - handleSize / 4 - padding && y <= startPoint.y + height + handleSize / 4 + padding) {
            return 2;
        }
        //中下
        if (x >= startPoint.x + width / 2 - handleSize / 4 - padding && x <= startPoint.x + width / 2 + handleSize / 4 + padding
                && y >= startPoint.y + height - handleSize / 4 - padding && y <= startPoint.y + height + handleSize / 4 + padding) {
            return 3;
        }
        //右下
        if (x >= startPoint.x + width - handleSize / 4 - padding && x <= startPoint.x + width + handleSize / 4 + padding
                && y >= startPoint.y + height - handleSize / 4 - padding && y <= startPoint.y + height + handleSize / 4 + padding) {
            return 4;
        }
        return -1;//没有找到
    }

    /**
     * Returns {widthScale, heightScale}, each the new extent over the old one measured from the
     * anchor opposite the active handle. It returns null when no handle is active or the point
     * lies within about 3 units of the anchor. When a factor goes negative it switches
     * activeHandle, and the new code applies from the next call.
     */
    public float[] computeScale(float x, float y) {
        if (activeHandle < 0) {
            return null;
        }
        float widthScale = 1;
        float heightScale = 1;
        switch (activeHandle) {
            case 0:
                if (Math.abs(x - (startPoint.x + width)) < 3 || Math.abs(y - (startPoint.y + height)) < 3) {
                    return null;
                }
                // E.g. startPoint (0,0), width 100, height 50, drag to (20,10): both factors are
                // 0.8. Dragging to (120,10) gives widthScale -0.2, so the handle becomes 6,
                // top-right.
                widthScale = (startPoint.x + width - x) / width;
                heightScale = (startPoint.y + height - y) / height;
                // Both factors negative flips to the diagonal corner; one negative flips to the
                // corner across that axis.
                if (widthScale < 0 && heightScale < 0) {
                    activeHandle = 4;
                } else if (widthScale < 0) {
                    activeHandle = 6;
                } else if (heightScale < 0) {
                    activeHandle = 2;
                }
                break;
            case 2:
                // Bottom-left: anchored on the right and top edges.
                if (Math.abs(x - (startPoint.x + width)) < 3 || Math.abs(y - startPoint.y) < 3) {
                    return null;
                }
                widthScale = (startPoint.x + width - x) / width;
                heightScale = (y - startPoint.y) / height;

                if (widthScale < 0 && heightScale < 0) {
                    activeHandle = 6;
                } else if (widthScale < 0) {
                    activeHandle = 4;
                } else if (heightScale < 0) {
                    activeHandle = 0;
                }
                break;
            case 4:
                // Bottom-right: anchored at startPoint.
                if (Math.abs(x - (startPoint.x)) < 3 || Math.abs(y - startPoint.y) < 3) {
                    return null;
                }
                widthScale = (x - startPoint.x) / width;
                heightScale = (y - startPoint.y) / height;
                if (widthScale < 0 && heightScale < 0) {
                    activeHandle = 0;
                } else if (widthScale < 0) {
                    activeHandle = 2;
                } else if (heightScale < 0) {
                    activeHandle = 6;
                }
                break;
            case 6:
                // Top-right: anchored on the left and bottom edges.
                if (Math.abs(x - startPoint.x) < 3 || Math.abs(y - (startPoint.y + height)) < 3) {
                    return null;
                }
                widthScale = (x - startPoint.x) / width;
                heightScale = (startPoint.y + height - y) / height;

                if (widthScale < 0 && heightScale < 0) {
                    activeHandle = 2;
                } else if (widthScale < 0) {
                    activeHandle = 0;
                } else if (heightScale < 0) {
                    activeHandle = 4;
                }
                break;
            //水平调整
            case 1:
                // Edge handles scale one axis only, and the other factor stays 1. Left-middle
                // anchors on the right edge, and passing it turns the handle into 5.
                if (Math.abs(startPoint.x + width - x) < 3) {
                    return null;
                }
                widthScale = (startPoint.x + width - x) / width;

                activeHandle = (startPoint.x + width - x) > 0 ? 1 : 5;
                break;
            case 3://纵向调整

                // Bottom-middle anchors on the top edge; crossing above it switches to 7.
                if (Math.abs(y - startPoint.y) < 3) {
                    return null;
                }
                heightScale = (y - startPoint.y) / height;
                activeHandle = (y - startPoint.y >= 0) ? 3 : 7;
                break;
            case 5:
                // Right-middle anchors on the left edge; crossing it switches to 1.
                if (Math.abs(x - startPoint.x) <= 3) {
                    return null;
                }
                widthScale = (x - startPoint.x) / width;
                activeHandle = (x - startPoint.x > 0) ? 5 : 1;
                break;
            case 7:
                // Top-middle anchors on the bottom edge; crossing it switches to 3.
                if (Math.abs(startPoint.y + height - y) < 3) {
                    return null;
                }
                heightScale = (startPoint.y + height - y) / height;
                activeHandle = (startPoint.y + height - y > 0) ? 7 : 3;
                break;
        }
        // Any other non-negative handle code leaves both factors at 1.
        return new float[]{widthScale, heightScale};
    }

    @Override
    public boolean contains(float x, float y) {
        // Sorts the signed extents; points on the edges count as inside.
        float left = Math.min(startPoint.x, startPoint.x + width);
        float right = Math.max(startPoint.x, startPoint.x + width);
        float top = Math.min(startPoint.y, startPoint.y + height);
        float bottom = Math.max(startPoint.y, startPoint.y + height);
        return (left <= x && right >= x) && (top <= y && bottom >= y);
    }

    @Override
    public boolean isOnBorder(float x, float y) {
        // The selection box never reports a border hit.
        return false;
    }

    @Override
    public RectF getBounds() {
        RectF bounds = new RectF();
        bounds.left = Math.min(startPoint.x, startPoint.x + width);
        bounds.bottom = Math.max(startPoint.y, startPoint.y + height);
        bounds.right = Math.max(startPoint.x, startPoint.x + width);
        bounds.top = Math.min(startPoint.y, startPoint.y + height);
        return bounds;
    }

    @Override
    public void move(float dx, float dy) {
        startPoint.x += dx;
        startPoint.y += dy;
    }

    /**
     * Null is ignored. The box takes the rect's left and top as its start and takes its width and
     * height, which are non-negative for a sorted rect.
     */
    public void setRect(RectF rectBounds) {
        if (rectBounds == null) {
            return;
        }
        startPoint.x = rectBounds.left;
        startPoint.y = rectBounds.top;
        width = rectBounds.width();
        height = rectBounds.height();
    }

    @Override
    public boolean intersects(RectF rect) {
        float left = Math.min(startPoint.x, startPoint.x + width);
        float right = Math.max(startPoint.x, startPoint.x + width);
        float top = Math.min(startPoint.y, startPoint.y + height);
        float bottom = Math.max(startPoint.y, startPoint.y + height);
        // Plain rectangle overlap; shared edges count as intersecting.
        return !(rect.right < left || rect.bottom < top || right < rect.left || bottom < rect.top);
    }

    @Override
    public boolean isValid() {
        // A zero width or height marks the box invalid.
        return width != 0 && height != 0;
    }

    @Override
    public void setEnd(PointF endPoint) {
        // Signed: an end left of or above the start gives negative values.
        width = endPoint.x - startPoint.x;
        height = endPoint.y - startPoint.y;
    }

    @Override
    public ArrayList<PointF> getPoints() {
        // Closed outline of five points going round from startPoint. The first and last entries
        // are the startPoint object itself, not copies, so moving the box changes them too.
        ArrayList<PointF> pointFS = new ArrayList<>();
        pointFS.add(startPoint);
        pointFS.add(new PointF(startPoint.x + width, startPoint.y));
        pointFS.add(new PointF(startPoint.x + width, startPoint.y + height));
        pointFS.add(new PointF(startPoint.x, startPoint.y + height));
        pointFS.add(startPoint);
        return pointFS;
    }

    @Override
    public void copyExtra(Shape other) {
        // Throws ClassCastException unless other is a SelectionBoxShape.
        SelectionBoxShape rectOther = (SelectionBoxShape) other;
        this.width = rectOther.getWidth();
        this.height = rectOther.getHeight();
    }

    @Override
    public void resizeHandle(int activeHandle, float dx, float dy, RectF oldBounds) {

    }
}
