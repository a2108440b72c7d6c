/*
 * Stand-in for the live SDK's zoom attacher (a PhotoView-like one): the page image is fitted to the
 * view by its scale type; a pinch or a double tap zooms it (1 to 3 times), a drag pans the zoomed page.
 */
package com.baijiayun.livecore.ppt.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoViewAttacher extends GestureDetector.SimpleOnGestureListener
        implements ScaleGestureDetector.OnScaleGestureListener {
    private static final float MAX_SCALE = 3f;
    private final ImageView view;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean zoomable = true;
    private boolean editMode;
    private boolean flipEnable = true;
    private boolean doubleTapScaleEnable = true;
    private OnScaleChangedListener scaleListener;

    PhotoViewAttacher(ImageView view) {
        this.view = view;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        gestures = new GestureDetector(view.getContext(), this);
        scaleGestures = new ScaleGestureDetector(view.getContext(), this);
    }

    /** While the page is drawn on or selected in, its touches neither zoom nor pan. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** Whether a drag may go on to the pages beside this one (the parent may take the touch). */
    public void setFlipEnable(boolean flipEnable) {
        this.flipEnable = flipEnable;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /** The page reports double taps itself (its own gesture detector). */
    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
    }

    public void setDoubleTapScaleEnable(boolean enable) {
        doubleTapScaleEnable = enable;
    }

    void setOnScaleChangeListener(OnScaleChangedListener listener) {
        scaleListener = listener;
    }

    void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        zoom.reset();
        apply();
    }

    /** Fits the image to the view again, unzoomed. */
    void update() {
        Drawable d = view.getDrawable();
        base.reset();
        zoom.reset();
        if (d != null && view.getWidth() > 0 && view.getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, view.getWidth(), view.getHeight()),
                    scaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    boolean onTouch(MotionEvent event) {
        if (!zoomable || editMode) {
            return false;
        }
        ViewParent parent = view.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(!flipEnable || scale() > 1);
        }
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float s = scale();
        float f = Math.max(1 / s, Math.min(detector.getScaleFactor(), MAX_SCALE / s));
        zoomBy(f, detector.getFocusX(), detector.getFocusY());
        if (scaleListener != null) {
            scaleListener.onScaleChange(f, detector.getFocusX(), detector.getFocusY());
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (scale() > 1) {
            zoom.postTranslate(-distanceX, -distanceY);
            apply();
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (doubleTapScaleEnable) {
            zoomBy(scale() > 1 ? 1 / scale() : 2, e.getX(), e.getY());
        }
        return doubleTapScaleEnable;
    }

    private void zoomBy(float f, float x, float y) {
        zoom.postScale(f, f, x, y);
        apply();
    }

    private float scale() {
        float[] v = new float[9];
        zoom.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** Keeps the zoomed page over the whole view, then shows it. */
    private void apply() {
        float[] v = new float[9];
        zoom.getValues(v);
        v[Matrix.MTRANS_X] = Math.max(view.getWidth() * (1 - v[Matrix.MSCALE_X]), Math.min(0, v[Matrix.MTRANS_X]));
        v[Matrix.MTRANS_Y] = Math.max(view.getHeight() * (1 - v[Matrix.MSCALE_Y]), Math.min(0, v[Matrix.MTRANS_Y]));
        zoom.setValues(v);
        Matrix m = new Matrix(base);
        m.postConcat(zoom);
        view.setImageMatrix(m);
    }
}
