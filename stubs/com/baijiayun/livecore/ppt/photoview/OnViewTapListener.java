/* Stand-in for the live SDK's tap on a page view. */
package com.baijiayun.livecore.ppt.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
