/*
 * Redraws on each invalidate: a grey full ring, a green arc for the progress, and the percentage
 * centered inside. The stroke and text sizes scale with the view's width.
 */
package com.jallevo.app.qqk.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring filled to a percentage, with the percentage in its middle. */
class CircleProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var progress = 0
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val bounds = RectF()

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is a twelfth of the width, and the arc bounds are inset by one stroke on each
        // side.
        val stroke = width / 12f
        ring.strokeWidth = stroke
        bounds.set(stroke, stroke, width - stroke, height - stroke)
        ring.color = Color.parseColor("#E5E5E5")
        canvas.drawArc(bounds, 0f, 360f, false, ring)
        ring.color = Color.parseColor("#09C972")
        // Starts at twelve o'clock (-90 degrees) and sweeps 3.6 degrees per percent: 25 gives 90
        // degrees, a quarter ring.
        canvas.drawArc(bounds, -90f, progress * 3.6f, false, ring)
        text.textSize = width / 4f
        text.color = Color.parseColor("#09C972")
        // Subtracting the mean of ascent and descent puts the text's vertical middle on the view's
        // center.
        canvas.drawText("$progress%", width / 2f, height / 2f - (text.ascent() + text.descent()) / 2, text)
    }
}
