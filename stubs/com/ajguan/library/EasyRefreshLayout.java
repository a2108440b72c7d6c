/*
 * Stand-in for EasyRefreshLayout (not served): pull-to-refresh, handed on to the support library's
 * SwipeRefreshLayout. A pull calls the event's onRefreshing(); refreshComplete() ends it.
 */
package com.ajguan.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class EasyRefreshLayout extends SwipeRefreshLayout {

    public interface EasyEvent {
        void onLoadMore();

        void onRefreshing();
    }

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The app only sets NONE: this layout never loads more. */
    public void setLoadMoreModel(LoadModel loadModel) {
    }

    public void addEasyEvent(final EasyEvent event) {
        setOnRefreshListener(event::onRefreshing);
    }

    public void refreshComplete() {
        setRefreshing(false);
    }
}
