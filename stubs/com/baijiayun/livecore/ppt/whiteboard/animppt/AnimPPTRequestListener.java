/* Stand-in for the live SDK's requests of an animated (H5) PPT page to its host. */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

public interface AnimPPTRequestListener {
    void setCurrentWhiteboard(int index);

    void requestPageAllShapes(int index);

    void requestAddPageTv();

    void animPPTErrorFeedBack(int code, String url);
}
