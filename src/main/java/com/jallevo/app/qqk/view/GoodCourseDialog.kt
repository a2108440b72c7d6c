/*
 * Shows a dialog listing recommended courses and hands a tapped course off to an order dialog.
 * initView wires the close button and attaches GoodCourseAdapter to the RecyclerView. It then
 * requests recommended courses for the id from UserManager.getExamGoalId() and loads the returned
 * list into the adapter in the callback. Tapping a row dismisses this dialog, then opens
 * OrderInfoDialog with that row's id, title and price, and a flag set when bookTag is not "0". The
 * adapter renders each CourseItem's tags, buyer count, price and image.
 */
package com.jallevo.app.qqk.view

import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.course.CourseItem
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.live.OrderInfoDialog
import com.jallevo.app.qqk.user.UserManager

class GoodCourseDialog: BaseFragmentDialog()
{
    companion object {
        const val TAG = "GoodCourseDialog"

        fun newInstance(): GoodCourseDialog {
            return GoodCourseDialog()
        }
    }

    /**
     * Assigned in initView before the request and click listener are set up, so both callbacks
     * find it initialized.
     */
    private lateinit var adapter: GoodCourseAdapter

    override fun getDialogLayoutID(): Int {
        return R.layout.dialog_confirm_order
    }


    override fun initView(layout: View) {
        layout.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        layout.findViewById<RecyclerView>(R.id.rcy_course_dialog).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false)
        adapter = GoodCourseAdapter()
        layout.findViewById<RecyclerView>(R.id.rcy_course_dialog).adapter = adapter

        // setNewData replaces whatever rows are already shown rather than appending to them.
        ApiClient.CourseApi.getRecommendCourses("100", UserManager.getExamGoalId(), "1") {
            adapter.setNewData(it.list)
        }

        adapter.setOnItemClickListener { _, _, position ->
            dismiss()
            val data = adapter.getItem(position)!!
            // Any bookTag other than exactly "0", an empty string included, counts as including
            // material.
            val withMaterial = data.bookTag != "0"
            val orderDialog = OrderInfoDialog.newInstance(data.id, data.title, data.price, withMaterial)
            orderDialog.show(activity?.supportFragmentManager, "OrderInfoDialog")
        }

    }

    class GoodCourseAdapter: BaseQuickAdapter<CourseItem, BaseViewHolder>(R.layout.item_welfare_layout){
        override fun convert(helper: BaseViewHolder, item: CourseItem) {
            helper.setText(R.id.tv_welfare_title, item.title)
            // startTime and endTime are strings parsed with toInt(), so a non-numeric value throws
            // NumberFormatException here.
            helper.setText(R.id.tv_start_time, "开课：${AppUtils.formatTime(item.startTime.toInt())}-${AppUtils.formatTime(item.endTime.toInt()) }")
            if("0" == item.bookTag) {
                helper.setVisible(R.id.tv_book_tag, false)
            } else {
                helper.setVisible(R.id.tv_book_tag, true)
                helper.setText(R.id.tv_book_tag, "含教材")
            }

            if("0" == item.videoTag) {
                helper.setVisible(R.id.tv_video_tag, false)
            } else {
                helper.setVisible(R.id.tv_video_tag, true)
                helper.setText(R.id.tv_video_tag, "含录播")
            }

            // Example: buyCount 25 gives "25人已购买"; the spans below color the digits before "人"
            // orange at an absolute 40 px, and color "人" through the end dark grey.
            val purchaseString="${item.buyCount}人已购买"
            val  spannableString =SpannableString(purchaseString)
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FF770A")),0,purchaseString.indexOf("人"),0)
            spannableString.setSpan(AbsoluteSizeSpan(40),0,purchaseString.indexOf("人"),0)
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FF3F3F3F")),purchaseString.indexOf("人"),purchaseString.length,Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            helper.setText(R.id.tv_person_num,spannableString)

            // Only the exact string "0.00" is shown as free; "0" or "0.0" takes the priced branch.
            if(item.price == "0.00"){
                helper.setText(R.id.tv_course_price, "免费")
                helper.setTextColor(R.id.tv_course_price, Color.parseColor("#00B956"))
            }else{
                val text = "¥${AppUtils.formatPrice(item.price)}"
                val spannable=SpannableStringBuilder(text)
                // Shrinks only the leading ¥ to 60% of the text size, leaving the formatted digits
                // at full size.
                spannable.setSpan(RelativeSizeSpan(0.6f),0,1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                helper.setText(R.id.tv_course_price, spannable)
                helper.setTextColor(R.id.tv_course_price, Color.parseColor("#FF5900"))
            }


            // The placeholder drawable shows until the image loads.
            Glide.with(mContext).load(item.imageUrl).apply(RequestOptions().placeholder(R.drawable.welfare_activity_default)).into(helper.getView<ImageView>(R.id.iv_course_img))

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
