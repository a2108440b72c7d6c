package com.jallevo.app.qqk.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.support.v4.widget.NestedScrollView
import java.io.File

object ScreenshotUtil {

    /** Draws the whole content of the scroll view into a PNG in the cache folder, for sharing. */
    fun getBitmapByScrollViewForFile(scrollView: NestedScrollView): File {
        // Summing child heights captures the full scrolled content, while the scroll view's own
        // height is only the visible part. A zero width or total height makes createBitmap throw,
        // so the view must already be laid out.
        var height = 0
        for (i in 0 until scrollView.childCount) {
            height += scrollView.getChildAt(i).height
        }
        val bitmap = Bitmap.createBitmap(scrollView.width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // ARGB_8888 bitmaps start transparent; the white fill keeps the PNG from having
        // see-through gaps.
        canvas.drawColor(Color.WHITE)
        scrollView.draw(canvas)
        // Falls back to the internal cache when external storage is unavailable. The fixed name
        // means each call overwrites the previous image.
        val file = File(scrollView.context.externalCacheDir ?: scrollView.context.cacheDir, "share_report.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        bitmap.recycle()
        return file
    }
}
