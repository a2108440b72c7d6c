/* Stand-in for EasyRefreshLayout's load-more modes (not served): the app only turns load-more off. */
package com.ajguan.library;

public enum LoadModel {
    /**
     * Only NONE exists here; the library's LoadModel also has modes that turn load-more on.
     */
    NONE
}
