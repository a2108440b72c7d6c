/*
 * Wraps Glide: it loads URLs into ImageViews and measures and clears Glide's disk cache.
 */
package com.jallevo.app.qqk.app.image

import android.content.Context
import android.support.annotation.DrawableRes
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.text.DecimalFormat

object ImageLoader {

    fun load(view: ImageView, url: String, @DrawableRes placeholder: Int = 0) {
        // The same drawable is shown while loading and on failure.
        Glide.with(view).load(url).apply(RequestOptions().placeholder(placeholder).error(placeholder)).into(view)
    }

    /** As load; tag names the caller in the log. */
    fun loadWithTag(view: ImageView, url: String, tag: String) {
        Log.d(tag, url)
        load(view, url)
    }

    /** The size of Glide's disk cache, as "1.5MB". */
    fun getCacheSize(context: Context): String {
        // Walks the cache folder recursively and sums the file sizes; a missing folder counts as 0
        // bytes.
        val size = Glide.getPhotoCacheDir(context)?.walk()?.filter(File::isFile)?.sumOf { it.length() } ?: 0L
        // Divides by 1048576 (1024×1024): 1572864 bytes gives 1.5, shown as "1.5MB", with at most
        // two decimals.
        return DecimalFormat("0.##").format(size / 1048576.0) + "MB"
    }

    fun clearCache(context: Context) {
        Glide.get(context).clearMemory()
        // Glide needs clearMemory on the main thread and clearDiskCache off it, so the disk part
        // runs on a new thread.
        Thread { Glide.get(context).clearDiskCache() }.start()
    }
}
