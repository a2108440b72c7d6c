/*
 * Tells a ConvenientBanner which layout to inflate for each course banner page and which holder
 * wraps it.
 */
package com.jallevo.app.qqk.course

import android.view.View
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.jallevo.app.qqk.R

class BannerHolderCreator : CBViewHolderCreator {
    override fun getLayoutId(): Int {
        return R.layout.item_banner_course_layout
    }

    override fun createHolder(itemView: View?): Holder<*> {
        // Receives the view inflated from the layout returned by getLayoutId.
        return CourseCenterFragment.LocalImageHolderView(itemView)
    }
}
