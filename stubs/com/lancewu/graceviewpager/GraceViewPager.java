/*
 * Stand-in for GraceViewPager (not served): a ViewPager whose neighbouring pages show at its sides, a
 * given margin wide.
 */
package com.lancewu.graceviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GraceViewPager extends ViewPager {

    public GraceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    public void setGraceAdapter(GracePagerAdapter<?> adapter) {
        setAdapter(adapter);
    }

    public void setPageHorizontalMinMargin(int margin) {
        setPadding(margin, getPaddingTop(), margin, getPaddingBottom());
    }
}
