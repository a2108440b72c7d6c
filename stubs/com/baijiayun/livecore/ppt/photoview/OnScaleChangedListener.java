package com.baijiayun.livecore.ppt.photoview;

/** Stand-in for the live SDK's zoom change of a page view. */
public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
