/*
 * Keeps one line chart of daily study minutes and sets it up through MPAndroidChart. initChart
 * must run before initData. initChart stores the chart in the shared lateinit field that initData
 * reads, and reading it earlier throws UninitializedPropertyAccessException. initChart applies the
 * base, x-axis and y-axis styling. initData then binds a list: each item's index becomes x, its
 * minutes y and its label the tick text.
 */
package com.jallevo.app.qqk.view

import android.content.Context
import android.graphics.Color

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.jallevo.app.qqk.crypto.DayStudyData

import java.util.ArrayList

object ChartManager {

    /**
     * Shared between calls; it holds the chart passed to the latest initChart.
     */
    private lateinit var lineChart: LineChart

    /**
     * 初始化统计图表
     */
    fun initChart(lineChart: LineChart) {
        ChartManager.lineChart = lineChart
        chartBaseSetting(lineChart)
        xAxisSetting(lineChart)
        yAxisSetting(lineChart)
    }

    /**
     * 对图表y轴样式进行修饰
     */
    private fun yAxisSetting(chart: LineChart) {
        //y轴默认是左右两侧都有值，此处是让Y轴只有左侧有值
        val yAxisLeft = chart.axisLeft
        yAxisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        yAxisLeft.axisLineWidth = 1f
        yAxisLeft.axisLineColor = Color.parseColor("#CCCCCC")
        //设置Y轴的最小值
        yAxisLeft.axisMinimum = 0f
        //设置Y轴的最大值
        yAxisLeft.axisMaximum = 120f
        //设置Y轴的最小刻度
        yAxisLeft.granularity = 20f
        //绘制Y轴网格线
        yAxisLeft.setDrawGridLines(true)
        //y轴网格虚线
        yAxisLeft.enableGridDashedLine(10f, 10f, 0f)
        //y轴网格线颜色
        yAxisLeft.gridColor = Color.parseColor("#CCCCCC")

        val yAxisRight = chart.axisRight
        // With the right axis off, labels appear only on the left.
        yAxisRight.isEnabled = false
    }

    /**
     * 对图表X轴样式进行修饰
     */
    private fun xAxisSetting(chart: LineChart) {
        // The axis is fixed to 0–6 in steps of 1, giving seven slots for list indexes 0 to 6.
        val xAxis: XAxis = chart.xAxis
        // 设置x轴的显示位置
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        //x轴网格线
        xAxis.setDrawGridLines(false)
        //设置x轴的最小值
        xAxis.axisMinimum = 0f
        //设置x轴的最小间隔
        xAxis.granularity = 1f
        //设置x轴的最大值
        xAxis.axisMaximum = 6f
        // Shifts the first and last labels inward so they are not cut at the chart edges.
        xAxis.setAvoidFirstLastClipping(true)
        //线宽
        xAxis.axisLineWidth = 1f
        //颜色
        xAxis.axisLineColor = Color.parseColor("#CCCCCC")
        //刻度文字大小
        xAxis.textSize = 10f
        //字体颜色
        xAxis.textColor = Color.parseColor("#FF999999")
    }

    /**
     * 设置图表基础信息
     *
     * @param chart 图表
     */
    private fun chartBaseSetting(chart: LineChart) {
        //是否绘制边线
        chart.setDrawBorders(false)
        chart.setDrawGridBackground(false)
        //是否可以触摸
        chart.setTouchEnabled(true)
        //禁止拖动与缩放
        chart.setDragEnabled(false)
        // Scaling is turned off here and then again separately for each axis below.
        chart.setScaleEnabled(false)
        chart.isScaleXEnabled = false
        chart.isScaleYEnabled = false
        //禁止双指缩放
        chart.setPinchZoom(false)
        //禁止双击缩放
        chart.isDoubleTapToZoomEnabled = false
        chart.setDragDecelerationEnabled(true)
        //图例相关
        val legend: Legend = chart.legend
        // Form NONE draws no legend symbol beside the empty data set label.
        legend.form = Legend.LegendForm.NONE
        // 隐藏描述
        val description: Description = Description()
        description.isEnabled = false
        // A disabled Description replaces the chart's default description text.
        chart.description = description
    }

    /**
     * 初始化图表数据
     *
     * @param list 每日学习数据
     */
    fun initData(mContext: Context, list: ArrayList<DayStudyData>) {

        val xAxis: XAxis = lineChart.xAxis
        // Truncates the tick value to an index, so a tick at 2.0 reads list[2].label. The
        // formatter holds this list, so it sees later changes to it.
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(f: Float): String {
                return list[f.toInt()].label
            }
        }

        val yValues = ArrayList<Entry>()
        // The x value is the item's position in the list, so index 0 with 45 minutes becomes
        // Entry(0, 45).
        list.forEachIndexed { index, item ->
            yValues.add(Entry(index.toFloat(), item.minutes.toFloat()))
        }
        val lineDataSet: LineDataSet = LineDataSet(yValues, "")
        lineDataSet.color = Color.parseColor("#00B956")
        //开启高亮
        lineDataSet.isHighlightEnabled = true
        lineDataSet.setHighLightColor(Color.parseColor("#00B956"))
        lineDataSet.lineWidth = 1f

        val mLineData = LineData(lineDataSet)

        // Point values are hidden; the marker shows a value only when a point is touched.
        mLineData.setDrawValues(false)

        // Each initData call builds a new marker and links it to the chart for positioning.
        val marker = ChartMarkerView(mContext)
        marker.setChartView(lineChart)
        lineChart.marker = marker

        lineChart.data = mLineData
        // Redraws the chart with the new data.
        lineChart.invalidate()
    }
}
