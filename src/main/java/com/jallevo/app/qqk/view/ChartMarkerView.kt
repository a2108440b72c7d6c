package com.jallevo.app.qqk.view

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView

import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.jallevo.app.qqk.R

/**
 * MarkerView 作为 展示 点 击某个数据点时的信息展示
 *
 * @param mContext 上下文信息
 */
class ChartMarkerView(mContext: Context) : MarkerView(mContext, R.layout.chart_marker_view) {


    /**
     * 这里设置自定义显示View的位置
     */
    override fun getOffset(): MPPointF {
        // Centres the marker above the point, 12 px lower than its full height: at 100×60 the
        // offset is (-50, -48).
        return MPPointF(-(width / 2.0f), -height.toFloat() + 12f)
    }

    /**
     * 每次MarkerView 重新绘制的时候 都会调用 这个方法
     *
     * @param e 当前 P 点 点 坐标数据
     * @param highlight 高亮信息
     */
    @SuppressLint("SetTextI18n")
    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        super.refreshContent(e, highlight)
        val tvTime: TextView = this.findViewById(R.id.tv_time)
        // The y value is truncated to whole minutes, so 45.9 shows as 45.
        tvTime.text = e?.y?.toInt().toString() + "分钟"
    }
}
