/*
 * Shows one tab of paged course packages with two drop-down filters: a category list on the left
 * and a sort order on the right. initView wires the recycler, one shared popup and the click
 * handlers, then loads page one for the type read from the arguments; setType later switches the
 * type and clears both filters. The left and right buttons reuse the same popup and only swap its
 * list adapter, and isLeft records which one is open so the item-click and dismiss handlers update
 * the matching state. Every request passes the current orderBy, pageNum, packageType and gradeId
 * to getPackageData, which replaces the list on page one and appends on later pages.
 */
package com.jallevo.app.qqk.course

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.crypto.ApiClient.CourseApi
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.view.CustomPopupWindow
import kotlinx.android.synthetic.main.fragment_course_tab.*
import kotlinx.android.synthetic.main.popupwindow_one_lv.view.*

class CourseTabFragment : Fragment() {

    companion object {
        const val TAG = "CourseTabFragment"
    }

    // Created in createPopupWindow together with layoutView; the click handlers set in initView
    // rely on both existing, so createPopupWindow must run before any button is tapped.
    private lateinit var popupWindow: CustomPopupWindow
    private lateinit var layoutView: View
    private lateinit var lvadapter: LeftAdapter
    // Sort labels shown in the right popup; the item handler maps the chosen label back to an
    // orderBy key by comparing with these entries by index, so their order must match the when
    // branches there.
    private val rightList = arrayListOf("默认排序", "价格排序", "购买人数", "赠送教材")
    private lateinit var orderAdapter: OrderByAdapter
    // True while the popup shows the category list, false while it shows sort labels; set by the
    // button that opened the popup.
    private var isLeft = true
    // Texts put back on the filter buttons when the popup closes, so an open-and-cancel leaves the
    // last choice visible.
    private var lastLeft = "全部套餐" //记录上一次筛选项
    private var lastRight = "默认排序"
    // Page counter starting at 1: load-more increments it, while a filter change or setType sets
    // it back to 1 so the next request replaces the list.
    private var pageNum = 1
    private var orderBy = "default"//排序字段
    private var packageType = 0//0:套餐、1：精品单班
    // Category filter taken from the chosen left item's type; resetState clears it.
    private var gradeId = ""
    // Stays empty until the getCustomService callback fills it in.
    private var consultUrl = ""

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private lateinit var courseTabAdapter: CourseTabAdapter
    private fun initView() {
        // Vertical list; the empty view is shown by the adapter whenever its data is empty.
        course_all_recycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        courseTabAdapter = CourseTabAdapter()
        course_all_recycler.adapter = courseTabAdapter
        courseTabAdapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.layout_empty_view, null))
        // Builds the popup and both filter adapters before any handler below can use them.
        createPopupWindow()
        ll_left.setOnClickListener {
            isLeft = true
            // Swaps the shared popup list to the category adapter before showing it under the
            // tapped button.
            layoutView.pop_lv_one.adapter = lvadapter
            popupWindow.showAsDropDown(it)
            iv_left_arrow.setImageResource(R.mipmap.pop_up_arrow)
            tv_left_screen.setTextColor(resources.getColor(R.color.color_FF00B956))
        }
        ll_right.setOnClickListener {
            isLeft = false
            layoutView.pop_lv_one.adapter = orderAdapter
            // Refills the sort labels on every open; the copy keeps rightList itself out of the
            // adapter.
            orderAdapter.setData(rightList.toList())
            popupWindow.showAsDropDown(it)
            iv_right_arrow.setImageResource(R.mipmap.pop_up_arrow)
            tv_right_screen.setTextColor(resources.getColor(R.color.color_FF00B956))
        }
        courseTabAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(activity, CourseDetailActivity::class.java)
            // Opens the detail screen for the tapped row, keyed by that row's id.
            intent.putExtra("courseId", courseTabAdapter.data[position].id)
            startActivity(intent)
        }
        // Asks for the next page with the filters currently in effect; getPackageData then appends
        // or ends loading.
        courseTabAdapter.setOnLoadMoreListener({
            pageNum++
            getPackageData(orderBy, pageNum.toString(), packageType, gradeId)
        }, course_all_recycler)
        ll_customer_service.setOnClickListener {
            WebActivity.start(activity!!, consultUrl)
        }
        // The initial type comes from the fragment arguments; arguments must be set, or the !!
        // throws.
        if (isAdded) {
            packageType = arguments!!.getInt("type", 0)
            getPackageData(type = packageType)
        }
        getCustomService()
    }

    // Touches views and lateinit adapters through resetState, so it may only be called after
    // onViewCreated has run.
    fun setType(type: Int) {
        this@CourseTabFragment.packageType = type
        pageNum = 1
        resetState()
        getPackageData(type = this@CourseTabFragment.packageType)
    }

    // Restores both buttons, the remembered texts and the request filters to their defaults and
    // clears the highlighted row in both popup lists.
    private fun resetState() {
        tv_right_screen.text = "默认排序"
        tv_left_screen.text = "全部套餐"
        lastLeft = "全部套餐"
        lastRight = "默认排序"
        orderBy = "default"
        gradeId = ""
        lvadapter.removeSelectState()
        orderAdapter.removeSelectState()
    }

    private fun getCustomService() {
        ApiClient.AppApi.getPublicInfo {
            // The consult link gets the current user name appended as a query parameter.
            consultUrl = "${it.consultUrl}?username=${UserManager.userName()}"
        }
    }

    // Page results go to courseTabAdapter, and on page one the category list for the popup is
    // reloaded too; the three branches differ only in the arguments sent to the two API calls.
    private fun getPackageData(order: String = "default", page: String = "1",
                               type: Int = 0, gradeId: String = "") {
        if (type == 0) {
            CourseApi.CatalogApi.getPackageList("9",
                    order, page, "0", "", gradeId, UserManager.getExamGoalId()) {
                Log.e(TAG, "-------优惠套餐------->${it.packages}")
                // Page one replaces all rows; a later page appends its rows, or ends load-more
                // when it returns none.
                if (page.toInt() == 1) {
                    courseTabAdapter.setNewData(it.packages.toList())
                    // Turns load-more off when the first page does not fill the list, so a short
                    // result never triggers a second request.
                    courseTabAdapter.disableLoadMoreIfNotFullPage(course_all_recycler)
                } else {
                    if (it.packages.size == 0) {
                        courseTabAdapter.loadMoreEnd()
                    } else {
                        courseTabAdapter.addData(it.packages.toList())
                        courseTabAdapter.loadMoreComplete()
                    }
                }
            }
            // Categories are fetched only with the first page, so paging does not reset the
            // popup's list.
            if (page == "1") {
                CourseApi.CatalogApi.getPackageTypes(UserManager.getExamGoalId(), "1") {
                    lvadapter.setData(it)
                }
            }
        } else if (type == 1) {
            CourseApi.CatalogApi.getPackageList("1", order, page,
                    "0", "0", gradeId, UserManager.getExamGoalId()) {
                Log.e(TAG, "-------精品单班------->${it.packages}")
                if (page.toInt() == 1) {
                    courseTabAdapter.setNewData(it.packages.toList())
                    courseTabAdapter.disableLoadMoreIfNotFullPage(course_all_recycler)
                } else {
                    if (it.packages.size == 0) {
                        courseTabAdapter.loadMoreEnd()
                    } else {
                        courseTabAdapter.addData(it.packages.toList())
                        courseTabAdapter.loadMoreComplete()
                    }
                }
            }
            if (page == "1") {
                CourseApi.CatalogApi.getPackageTypes(UserManager.getExamGoalId(), "0") {
                    lvadapter.setData(it)
                }
            }
        } else {
            // Any type other than 0 or 1 lands here.
            CourseApi.CatalogApi.getPackageList("1", order, page,
                    "0", "1", gradeId, UserManager.getExamGoalId()) {
                if (page.toInt() == 1) {
                    courseTabAdapter.setNewData(it.packages.toList())
                    courseTabAdapter.disableLoadMoreIfNotFullPage(course_all_recycler)
                } else {
                    if (it.packages.size == 0) {
                        courseTabAdapter.loadMoreEnd()
                    } else {
                        courseTabAdapter.addData(it.packages.toList())
                        courseTabAdapter.loadMoreComplete()
                    }
                }
            }
            if (page == "1") {
                CourseApi.CatalogApi.getPackageTypes(UserManager.getExamGoalId(), "0") {
                    lvadapter.setData(it)
                }
            }
        }
    }

    // The popup spans the full width and wraps its height; focusable plus outside-touchable with a
    // background drawable lets a tap outside close it.
    private fun createPopupWindow() {
        layoutView = LayoutInflater.from(activity)
                .inflate(R.layout.popupwindow_one_lv, null)
        popupWindow = CustomPopupWindow(layoutView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        popupWindow.animationStyle = R.style.PopupWindowAnimation
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        lvadapter = LeftAdapter(activity!!)
        orderAdapter = OrderByAdapter(activity!!)
        // One handler serves both lists, and isLeft decides which adapter records the selection
        // and which filter changes.
        layoutView.pop_lv_one.setOnItemClickListener { _, _, position, _ ->
            if (isLeft) lvadapter.setSelectedPosition(position)
            else orderAdapter.setSelectedPosition(position)
            // Any new filter restarts from the first page, so the request below replaces the list
            // instead of appending.
            if (pageNum != 1) pageNum = 1
            if (isLeft) {
                lastLeft = lvadapter.selectedText
                // Items in the left adapter are PackageTypeResponse objects, so the cast holds for
                // every position, including the fixed first entry.
                gradeId = (lvadapter.getItem(position) as PackageTypeResponse).type
            } else {
                lastRight = orderAdapter.selectedText
                // If the text matches no label, orderBy keeps its previous value.
                when (lastRight) {
                    rightList[0] -> {
                        orderBy = "default"
                    }
                    rightList[1] -> {
                        orderBy = "price"
                    }
                    rightList[2] -> {
                        orderBy = "buy_num"
                    }
                    rightList[3] -> {
                        orderBy = "book"
                    }
                }
            }
            popupWindow.dismiss()
            // Reloads with both filters, so choosing a sort keeps the current category and the
            // reverse.
            getPackageData(orderBy, pageNum.toString(), packageType, gradeId)
        }
        layoutView.view_back.setOnClickListener {
            popupWindow.dismiss()
        }
        // Runs for every close path (item pick, back view, outside tap): resets both arrows and
        // colours, then writes back only the side that was open.
        popupWindow.setOnDismissListener {
            iv_left_arrow.setImageResource(R.mipmap.pop_down_arrow)
            iv_right_arrow.setImageResource(R.mipmap.pop_down_arrow)
            tv_left_screen.setTextColor(resources.getColor(R.color.color_FF666666))
            tv_right_screen.setTextColor(resources.getColor(R.color.color_FF666666))
            if (isLeft) {
                tv_left_screen.text = lastLeft
            } else {
                tv_right_screen.text = lastRight
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Binds one package per row: title, date range, book and video tags, purchase count and price.
    class CourseTabAdapter : BaseQuickAdapter<PackageResult, BaseViewHolder>
    (R.layout.item_welfare_layout) {
        override fun convert(helper: BaseViewHolder, item: PackageResult) {
            helper.setText(R.id.tv_welfare_title, item.title)
            // startTime and endTime are strings converted with toInt, so a non-numeric value
            // throws while binding.
            helper.setText(R.id.tv_welfare_time, "开课：${AppUtils.formatTime(item.startTime.toInt())}-" +
                    "${AppUtils.formatTime(item.endTime.toInt())}")
            // A tag shows only when its flag differs from "0".
            if (item.hasBook == "0") {
                helper.setGone(R.id.tv_book_tag, false)
            } else {
                helper.setGone(R.id.tv_book_tag, true)
                helper.setText(R.id.tv_book_tag, "含教材")
            }
            if (item.hasVideo == "0") {
                helper.setGone(R.id.tv_video_tag, false)
            } else {
                helper.setGone(R.id.tv_video_tag, true)
                helper.setText(R.id.tv_video_tag, "含录播")
            }

            // For buyNum 128 the text is "128人已购买"; indexOf("人") is 3, so characters 0 to 3 get
            // the orange colour and size 40 and the rest the grey colour.
            val personNum = "${item.buyNum}人已购买"
            val spanStr = SpannableString(personNum)
            //前景色
            spanStr.setSpan(ForegroundColorSpan(Color.parseColor("#FF770A")), 0, personNum.indexOf("人"), 0)
            spanStr.setSpan(AbsoluteSizeSpan(40), 0, personNum.indexOf("人"), 0)
            spanStr.setSpan(ForegroundColorSpan(Color.parseColor("#FF3F3F3F")), personNum.indexOf("人"),
                    personNum.length, 18)
            helper.setText(R.id.tv_person_num, spanStr)

            // Only the exact text "0.00" counts as free; any other form goes through formatPrice.
            if (item.price == "0.00") {
                helper.setText(R.id.tv_welfare_price, "免费")
                helper.setTextColor(R.id.tv_welfare_price, Color.parseColor("#00B956"))
            } else {
                // The currency sign is the first character, so the span over 0 to 1 shrinks only
                // the sign to 60 percent.
                val priceText = SpannableStringBuilder("¥" + AppUtils.formatPrice(item.price))
                priceText.setSpan(RelativeSizeSpan(0.6f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                helper.setText(R.id.tv_welfare_price, priceText)
                helper.setTextColor(R.id.tv_welfare_price, Color.parseColor("#FF5900"))
            }
            val imageView = helper.getView<ImageView>(R.id.iv_icon)
            ImageLoader.load(imageView, item.imageUrl, R.drawable.welfare_activity_default)
        }
    }

    // Backs the category list in the popup; the selection is kept as the chosen item's name, and a
    // row is highlighted when its name equals it, so items with equal names highlight together.
    class LeftAdapter(val mContext: FragmentActivity) : BaseAdapter() {
        private val list = ArrayList<PackageTypeResponse>()
        var selectedText: String = ""
            private set

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            val view: View
            if (convertView == null) {
                // Rows are reused: a new view stores its holder in the tag, and a recycled view
                // reads it back.
                view = View.inflate(parent?.context, R.layout.item_lv_screen, null)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }
            holder.tv_condition.text = list[position].name
            // Loaded for every row but given bounds and attached only on the selected one; other
            // rows get their drawables cleared, since a recycled view may still carry one.
            val nav_up = mContext.resources.getDrawable(R.mipmap.pop_selected)
            if (selectedText == list[position].name) {
                nav_up.setBounds(0, 0, nav_up.minimumWidth, nav_up.minimumHeight)
                holder.tv_condition.setCompoundDrawables(null, null, nav_up, null)
                holder.tv_condition.setTextColor(mContext.resources.getColor(R.color.color_FF00B956))
            } else {
                holder.tv_condition.setCompoundDrawables(null, null, null, null)
                holder.tv_condition.setTextColor(mContext.resources.getColor(R.color.color_FF666666))
            }
            return view
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return list.size
        }

        /**
         * Always puts a fixed entry built here before the server data, so position 0 is the
         * all-packages choice and server item i sits at position i plus 1.
         */
        fun setData(data: List<PackageTypeResponse>) {
            list.clear()
            list.add(PackageTypeResponse("", "", "全部套餐"))
            list.addAll(data)
            notifyDataSetChanged()
        }

        /**
         * Positions past the end are ignored and leave the old selection in place; no redraw
         * happens here, and the rows rebind the next time the popup shows this adapter.
         */
        fun setSelectedPosition(position: Int) {
            if (position < count)
                selectedText = list[position].name
        }

        fun removeSelectState() {
            selectedText = ""
            notifyDataSetChanged()
        }
    }

    class ViewHolder(itemView: View) {
        var tv_condition: TextView = itemView.findViewById(R.id.tv_condition)
    }

    // Same row reuse and name-based highlight as LeftAdapter, but over plain label strings.
    class OrderByAdapter(val mContext: FragmentActivity) : BaseAdapter() {

        private val list = ArrayList<String>()
        var selectedText: String = ""
            private set

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: RightViewHolder
            val view: View
            if (convertView == null) {
                view = View.inflate(parent?.context, R.layout.item_lv_screen, null)
                holder = RightViewHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as RightViewHolder
            }
            holder.tv_condition.text = list[position]
            val nav_up = mContext.resources.getDrawable(R.mipmap.pop_selected)
            if (selectedText == list[position]) {
                nav_up.setBounds(0, 0, nav_up.minimumWidth, nav_up.minimumHeight)
                holder.tv_condition.setCompoundDrawables(null, null, nav_up, null)
                holder.tv_condition.setTextColor(mContext.resources.getColor(R.color.color_FF00B956))
            } else {
                holder.tv_condition.setCompoundDrawables(null, null, null, null)
                holder.tv_condition.setTextColor(mContext.resources.getColor(R.color.color_FF666666))
            }
            return view
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return list.size
        }

        /**
         * Replaces all labels; the selection is kept, so a label equal to selectedText stays
         * highlighted.
         */
        fun setData(data: List<String>) {
            list.clear()
            list.addAll(data)
            notifyDataSetChanged()
        }

        fun setSelectedPosition(position: Int) {
            if (position < count) {
                selectedText = list[position]
            }
        }

        fun removeSelectState() {
            selectedText = ""
            notifyDataSetChanged()
        }
    }

    // Holder for sort rows, stored in each row view's tag by OrderByAdapter.
    class RightViewHolder(itemView: View) {
        var tv_condition: TextView = itemView.findViewById(R.id.tv_condition)
    }
}
