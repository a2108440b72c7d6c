/* Stand-in for the live SDK's double tap on a page view. */
package com.baijiayun.livecore.ppt.photoview;

public interface OnDoubleTapListener {
    void onDoubleTapConfirmed();
}
