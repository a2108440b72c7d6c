/*
 * Stand-in for Umeng share's WeChat callback screen (see UMShareAPI), which WeChat opens to hand back a
 * share or a sign-in. The stand-in's shares never reach WeChat, so nothing comes back: it closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
