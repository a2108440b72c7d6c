/*
 * Supplies the banner widget with its item layout and wraps each inflated item view in
 * WelfareFragment's LocalImageHolderView.
 */
package com.jallevo.app.qqk.welfare

import android.view.View
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.jallevo.app.qqk.R

class BannerCreator : CBViewHolderCreator {

    override fun createHolder(itemView: View?): Holder<*> {
        return WelfareFragment.LocalImageHolderView(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.banner_layout
    }
}
