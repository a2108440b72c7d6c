package com.baijiayun.livecore.ppt.whiteboard.animppt;

/** Stand-in for the live SDK's requests of an animated (H5) PPT page to its host. */
public interface AnimPPTRequestListener {
    void setCurrentWhiteboard(int index);

    void requestPageAllShapes(int index);

    void requestAddPageTv();

    void animPPTErrorFeedBack(int code, String url);
}
