/* Stand-in for the live SDK's callbacks of the animated (H5) PPT renderer to its page. */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

public interface LPAnimPPTRouterCallbackListener {
    void onAnimPageChangeStart(boolean allowResume);

    void onAnimPageChangeFinish(int index, int width, int height, boolean canPrevPage, boolean canNextPage,
                                boolean canPrevStep, boolean canNextStep, boolean allowResume);

    void onAnimPageSize(int width, int height);

    void onAnimMaxPageChanged(int maxPage, boolean canPrevPage, boolean canNextPage);

    void onAnimPageLoadError(int code, String url);
}
