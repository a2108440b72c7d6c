package com.baijiayun.livecore.ppt.photoview;

import android.view.View;

/** Stand-in for the live SDK's tap on a page view. */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
