/* Stand-in for the live SDK's zoom change of a page view. */
package com.baijiayun.livecore.ppt.photoview;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
