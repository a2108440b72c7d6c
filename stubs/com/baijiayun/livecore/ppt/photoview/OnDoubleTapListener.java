package com.baijiayun.livecore.ppt.photoview;

/** Stand-in for the live SDK's double tap on a page view. */
public interface OnDoubleTapListener {
    void onDoubleTapConfirmed();
}
