/*
 * Declares the activity that receives WeChat callbacks and keeps WXCallbackActivity's behavior
 * unchanged.
 */
package com.jallevo.app.qqk.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()
