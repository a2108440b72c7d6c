/*
 * Binds each diamond package to a row that shows its title and its price, formatted with the RMB
 * symbol string. The tapped package is handed to onClick.
 */
package com.jallevo.app.qqk.payment

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.crypto.DiamondListResponse

/** 钻石包列表，点一行即买这一包 */
class BuyDiamondAdapter(private val activity: Activity, private val onClick: (DiamondListResponse) -> Unit) :
    BaseQuickAdapter<DiamondListResponse, BaseViewHolder>(R.layout.item_buy_diamond) {

    /**
     * setNewData replaces the whole list rather than appending to it.
     */
    fun updateAdapter(list: List<DiamondListResponse>) = setNewData(list)

    override fun convert(helper: BaseViewHolder, item: DiamondListResponse) {
        helper.setText(R.id.item_title, item.title)
        helper.setText(R.id.item_price, activity.getString(R.string.format_rmb_symbol, item.price))
        // The listener is set on every bind, so a recycled row always reports the item now bound
        // to it.
        helper.itemView.setOnClickListener { onClick(item) }
    }
}
