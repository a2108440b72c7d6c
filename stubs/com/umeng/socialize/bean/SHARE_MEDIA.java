/* Stand-in for Umeng share's platforms (see UMShareAPI): the ones the app's share sheet offers. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA
}
