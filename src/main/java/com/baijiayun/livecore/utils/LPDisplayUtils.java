/*
 * Returns the status bar height in pixels: it asks DisplayUtils first and, only when that gives 0,
 * reads the platform's internal status_bar_height dimension through reflection, with a 25dp value
 * as the fallback.
 */
package com.baijiayun.livecore.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;

/**
 * 工具类
 */
public class LPDisplayUtils {

    /**
     * 获取状态栏高度
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Activity context) {
        int statusBarHeight = DisplayUtils.getStatusBarHeight(context);
        if (statusBarHeight != 0) {
            return statusBarHeight;
        }
        return getStatusBarHeightByReflect(context);
    }

    /**
     * 反射获取
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    public static int getStatusBarHeightByReflect(Context context) {
        // This 25dp value, converted by DisplayUtils.dip2px, is what is returned if any reflective
        // step throws; the exception is only printed.
        int result = DisplayUtils.dip2px(context, 25.0F);
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
