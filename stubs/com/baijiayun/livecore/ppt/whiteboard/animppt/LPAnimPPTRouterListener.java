/* Stand-in for the live SDK's animated (H5) PPT renderer as its page drives it. */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import android.view.MotionEvent;

public interface LPAnimPPTRouterListener {
    void sizeChange();

    void onTouch(MotionEvent event);

    void prevStep();

    void prevPage();

    void nextStep();

    void nextPage();
}
