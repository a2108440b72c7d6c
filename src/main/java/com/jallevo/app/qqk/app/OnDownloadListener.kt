package com.jallevo.app.qqk.app

interface OnDownloadListener {

    fun onDownloadSuccess()

    /** completed is true once the whole file is written; progress is in percent. */
    fun onDownloading(completed: Boolean, progress: Int)

    fun onDownloadFailed()
}
