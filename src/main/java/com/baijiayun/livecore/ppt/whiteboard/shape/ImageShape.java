/*
 * Places a bitmap with its top-left corner at the inherited start point. It keeps both an unscaled
 * size (width, height) and a display size (scaledWidth, scaledHeight), which is the unscaled size
 * times scale. Hit tests, intersection, bounds and drawing use the display size, while getPoints
 * reports corners from the unscaled size. resizeHandle multiplies the unscaled size around an
 * anchor edge chosen by the handle and then recomputes the display size. setWidth and setHeight
 * fix the display size only once, so scale has to be set before their first call.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class ImageShape
        extends Shape {

    private Bitmap bitmap;
    private String url;
    private float width; // unscaled width
    private float height; // unscaled height
    private float scale = 1;
    /**
     * A value of -1 marks a display size not yet computed; setWidth and setHeight fill it only
     * while it is negative.
     */
    private int scaledWidth = -1; // scaled width
    private int scaledHeight = -1; // scaled height

    public ImageShape(Paint paint) {
        super(paint);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
        // Later calls change height but leave scaledHeight as it was, and only resizeHandle or
        // copyExtra refresh it. For example, scale 0.5 and a first height of 300 give scaledHeight
        // 150.
        if (scaledHeight < 0) {
            scaledHeight = Math.round(height * scale);
        }
    }

    public void setWidth(float width) {
        this.width = width;
        if (scaledWidth < 0) {
            scaledWidth = Math.round(width * scale);
        }
    }

    @Override
    public boolean isValid() {
        // Zero in either dimension, including a width or height never set, makes the image
        // invalid.
        return width != 0 && height != 0;
    }

    @Override
    public void move(float offsetX, float offsetY) {
        // Shifts only the top-left corner; both sizes stay the same.
        startPoint.x += offsetX;
        startPoint.y += offsetY;
    }

    @Override
    public void resizeHandle(int h, float widthScale, float heightScale, RectF mBound) {
        // Without a given bound the current display box is used. The cases below take its left/top
        // as newX/newY and its right/bottom as pivotX/pivotY.
        if (mBound == null) {
            mBound = getBounds();
        }
        float newX = mBound.left;
        float newY = mBound.top;
        float pivotX = mBound.right;
        float pivotY = mBound.bottom;
        float newBoundWidth, newBoundHeight;

        // Each case holds one or two edges of the bound as the anchor and multiplies distances
        // from it. Case 0 holds right and bottom, 1 right, 2 right and top, 3 top, 4 left and top,
        // 5 left, 6 left and bottom, and 7 bottom. Any other h changes nothing except re-rounding
        // the display size.
        switch (h) {
            case 0:
                // origin boundWidth and boundHeight;
                newBoundWidth = pivotX;
                newBoundHeight = pivotY;

                // multiplier
                if (widthScale < 0 && heightScale < 0) {
                    widthScale = -widthScale;
                    heightScale = -heightScale;
                    newBoundWidth = pivotX - mBound.width();
                    newBoundHeight = pivotY - mBound.height();
                } else if (widthScale < 0) {
                    widthScale = -widthScale;
                    newBoundWidth = pivotX - mBound.width();
                } else if (heightScale < 0) {
                    heightScale = -heightScale;
                    newBoundHeight = pivotY - mBound.height();
                }
                // multiply
                startPoint.x = newBoundWidth + (startPoint.x - pivotX) * widthScale;
                startPoint.y = newBoundHeight + (startPoint.y - pivotY) * heightScale;
                width *= widthScale;
                height *= heightScale;
                break;
            case 1:
                // origin boundWidth;
                newBoundWidth = pivotX;
                // multiplier
                if (widthScale < 0) {
                    widthScale = -widthScale;
                    newBoundWidth = pivotX - mBound.width();
                }
                // multiply
                startPoint.x = newBoundWidth + (startPoint.x - pivotX) * widthScale;
                width *= widthScale;
                break;
            case 2:
                // origin boundWidth and boundHeight;
                newBoundWidth = pivotX;
                newBoundHeight = newY;

                // multiplier
                if (widthScale < 0 && heightScale < 0) {
                    widthScale = -widthScale;
                    heightScale = -heightScale;
                    newBoundWidth = pivotX - mBound.width();
                    newBoundHeight = newY + mBound.height();
                } else if (widthScale < 0) {
                    widthScale = -widthScale;
                    newBoundWidth = pivotX - mBound.width();
                } else if (heightScale < 0) {
                    heightScale = -heightScale;
                    newBoundHeight = newY + mBound.height();
                }

                // multiply
                startPoint.x = newBoundWidth + (startPoint.x - pivotX) * widthScale;
                // Math.abs keeps the offset from the top edge non-negative. When startPoint lies
                // on that edge the offset is zero and the start lands exactly on the anchor.
                startPoint.y = newBoundHeight + Math.abs(startPoint.y - newY) * heightScale;
                width *= widthScale;
                height *= heightScale;
                break;
            case 3:
                // origin boundHeight;
                newBoundHeight = newY;

                // multiplier
                if (heightScale < 0) {
                    heightScale = -heightScale;
                    newBoundHeight = newY + mBound.height();
                }

                // multiply
                height *= heightScale;
                startPoint.y = newBoundHeight + Math.abs(startPoint.y - newY) * heightScale;
                break;
            case 4:
                // origin boundWidth and boundHeight;
                newBoundWidth = newX;
                newBoundHeight = newY;

                // multiplier
                if (widthScale < 0 && heightScale < 0) {
                    // reverse
                    widthScale = -widthScale;
                    heightScale = -heightScale;
                    newBoundWidth = newX + mBound.width();
                    newBoundHeight = newY + mBound.height();
                } else if (widthScale < 0) {
                    widthScale = -widthScale;
                    newBoundWidth = newX + mBound.width();
                } else if (heightScale < 0) {
                    heightScale = -heightScale;
                    newBoundHeight = newY + mBound.height();
                }

                // multiply
                startPoint.x = newBoundWidth + (startPoint.x - newX) * widthScale;
                startPoint.y = newBoundHeight + (startPoint.y - newY) * heightScale;
                width *= widthScale;
                height *= heightScale;
                break;
            case 5:
                // multiplier
                newBoundWidth = newX;
                if (widthScale < 0) {
                    widthScale = -widthScale;
                    newBoundWidth = newX + mBound.width();
                }

                // multiply
                width *= widthScale;
                startPoint.x = newBoundWidth + Math.abs(startPoint.x - newX) * widthScale;
                break;
            case 6:
                // origin boundWidth and boundHeight;
                newBoundWidth = newX;
                newBoundHeight = pivotY;

                // multiplier
                if (widthScale < 0 && heightScale < 0) {
                    widthScale = -widthScale;
                    heightScale = -heightScale;
                    newBoundWidth = newX + mBound.width();
                    newBoundHeight = pivotY - mBound.height();
                } else if (widthScale < 0) {
                    widthScale = -widthScale;
                    newBoundWidth = newX + mBound.width();
                } else if (heightScale < 0) {
                    heightScale = -heightScale;
                    newBoundHeight = pivotY - mBound.height();
                }

                // multiply
                startPoint.x = newBoundWidth + (startPoint.x - newX) * widthScale;
                startPoint.y = newBoundHeight + (startPoint.y - pivotY) * heightScale;
                width *= widthScale;
                height *= heightScale;
                break;
            case 7:
                // origin boundHeight;
                newBoundHeight = pivotY;
                // multiplier
                if (heightScale < 0) {
                    heightScale = -heightScale;
                    newBoundHeight = pivotY - mBound.height();
                }
                // multiply
                startPoint.y = newBoundHeight + (startPoint.y - pivotY) * heightScale;
                height *= heightScale;
                break;
        }

        // The display size is refreshed with rounding after every resize; for example, width 301
        // at scale 0.5 gives 151.
        scaledWidth = Math.round(width * scale);
        scaledHeight = Math.round(height * scale);
    }

    @Override
    public boolean intersects(RectF rect) {
        // min and max keep the box ordered even when a display size is negative, as it is at its
        // initial -1 before any size is set.
        float left = Math.min(startPoint.x, startPoint.x + scaledWidth);
        float right = Math.max(startPoint.x, startPoint.x + scaledWidth);
        float top = Math.min(startPoint.y, startPoint.y + scaledHeight);
        float bottom = Math.max(startPoint.y, startPoint.y + scaledHeight);

        // Separating-axis test on inclusive edges, so boxes that only touch still count as
        // intersecting.
        if (rect.right < left
                || rect.bottom < top
                || right < rect.left
                || bottom < rect.top) {
            return false;
        }
        return true;
    }

    @Override
    public void setEnd(PointF point) {

    }

    @Override
    public boolean isOnBorder(float x, float y) {
        return true;
    }

    @Override
    public ArrayList<PointF> getPoints() {
        ArrayList<PointF> pointFList = new ArrayList<>();
        // The first entry is the shape's own startPoint object, not a copy, so changing it moves
        // the shape. The other corners use the unscaled size.
        pointFList.add(startPoint);
        pointFList.add(new PointF(startPoint.x + width, startPoint.y));
        pointFList.add(new PointF(startPoint.x + width, startPoint.y + height));
        pointFList.add(new PointF(startPoint.x, startPoint.y + height));
        return pointFList;
    }

    @Override
    public void copyExtra(Shape oldShape) {
        // The cast requires an ImageShape, and the bitmap is not copied. The display size is
        // truncated here, so 150.6 becomes 150, whereas resizeHandle rounds it to 151.
        ImageShape oldImage = (ImageShape) oldShape;
        scale = oldImage.getScale();
        url = oldImage.getUrl();
        width = oldImage.getWidth();
        height = oldImage.getHeight();
        scaledWidth = (int) (width * scale);
        scaledHeight = (int) (height * scale);
    }

    @Override
    public boolean contains(float x, float y) {
        float left = Math.min(startPoint.x, startPoint.x + scaledWidth);
        float right = Math.max(startPoint.x, startPoint.x + scaledWidth);
        float top = Math.min(startPoint.y, startPoint.y + scaledHeight);
        float bottom = Math.max(startPoint.y, startPoint.y + scaledHeight);
        // Inclusive on all four edges, so a point on the border counts as inside.
        return left <= x
                && right >= x
                && top <= y
                && bottom >= y;
    }

    @Override
    public RectF getBounds() {
        RectF bounds = new RectF();
        bounds.left = Math.min(startPoint.x, startPoint.x + scaledWidth);
        bounds.bottom = Math.max(startPoint.y, startPoint.y + scaledHeight);
        bounds.right = Math.max(startPoint.x, startPoint.x + scaledWidth);
        bounds.top = Math.min(startPoint.y, startPoint.y + scaledHeight);
        return bounds;
    }

    @Override
    public void draw(Canvas canvas, Matrix mMatrix) {
        // Nothing is drawn until a bitmap is present.
        if (bitmap == null) {
            return;
        }
        // A null source rectangle takes the whole bitmap, which is stretched to the display size
        // at startPoint and drawn without a paint.
        RectF rectF = new RectF(startPoint.x, startPoint.y,
                startPoint.x + scaledWidth, startPoint.y + scaledHeight);
        canvas.drawBitmap(bitmap, null, rectF, null);
    }
}
