/*
 * Turns a Glide-loaded bitmap into a round avatar with a border. It crops the centred square,
 * paints that square as a circle through a shader onto a pooled bitmap, then strokes a ring in
 * color_B2EACC over the same circle. Equality, hash and disk cache key all come from one fixed ID,
 * so every instance shares cached results.
 */
package com.jallevo.app.qqk.app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.support.v4.content.ContextCompat
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.jallevo.app.qqk.R
import java.security.MessageDigest

/**
 * 圆形 带边框 的 Glide 图像转换
 */
class AvatarTransformation(private val context: Context) :
    BitmapTransformation() {
    companion object {
        private const val ID = "com.bumptech.glide.transformations.AvatarTransformation"
        // 唯一标识，用于磁盘缓存键
        private val ID_BYTES = ID.toByteArray(charset("UTF-8"))
    }

    /**
     * Any two instances are equal because the output depends on no per-instance state apart from
     * the context used to resolve the border colour.
     */
    override fun equals(other: Any?): Boolean {
        return other is AvatarTransformation
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Centre-crop to a square: a 200x120 source gives size=120, x=40, y=0; outWidth and
        // outHeight are ignored, so the result takes the source's shorter side.
        val size: Int = (Math.min(toTransform.width, toTransform.height))
        val x: Int = (toTransform.width - size) / 2
        val y: Int = (toTransform.height - size) / 2
        val output = Bitmap.createBitmap(toTransform, x, y, size, size)
        // Pooled target of the square size; the shader below paints the cropped image into it.
        val result = pool[size, size, Bitmap.Config.ARGB_8888]
        val paint = Paint()
        paint.shader = BitmapShader(output, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true

        val borderPaint = Paint()
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = 6f
        borderPaint.color = ContextCompat.getColor(context, R.color.color_B2EACC)
        borderPaint.strokeCap = Paint.Cap.ROUND
        borderPaint.isAntiAlias = true
        val r: Float = size / 2f
        // Shrinking by 8 lets the 6px stroke, which reaches 3px past br, stay inside the bitmap:
        // size 120 gives r=60, br=56, outer edge 59.
        val br: Float = (size - 8) / 2f
        val canvas = Canvas(result)
        // The image circle is drawn first so the border is painted over its rim.
        canvas.drawCircle(r, r, br, paint)
        canvas.drawCircle(r, r, br, borderPaint)
        return result
    }

}
