/*
 * Shows a course video page in a full-screen WebView and reports how long the page stayed open.
 * openVideo puts the URL and the pid, mid, log_id and type values into the Intent. onCreate reads
 * them back, sets up and loads the WebView, then starts the timer. onResume and onPause pass the
 * lifecycle on to the WebView, and load errors send it to a bundled error page. onDestroy turns
 * the open time into seconds, sends it with the stored ids through updateStudyTime and then
 * destroys the WebView.
 */
package com.jallevo.app.qqk.live

import android.app.Activity
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.user.UserManager
import kotlinx.android.synthetic.main.activity_web_video.*

/**
 * 网页视频页面
 */
class WebVideoActivity : BaseActivity() {


    private var url: String? = null
    // startTime is set at the end of onCreate and endTime in onDestroy; their difference in
    // milliseconds is the study time.
    private var startTime: Long = 0
    private var endTime: Long = 0
    // These start empty and are replaced in onCreate by the extras stored under the companion's
    // keys.
    private var logId: String = ""
    private var pid: String = ""
    private var mid: String = ""
    private var type: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_video)
        url = intent.getStringExtra(VIDEO_URL)
        logId = intent.getStringExtra(LOGID)
        pid = intent.getStringExtra(PID)
        mid = intent.getStringExtra(MID)
        type = intent.getStringExtra(VIDEOTYPE)
        // 初始化WebView
        initWebSetting()
        // The timer starts after the settings are applied and loadUrl has been issued.
        startTime = System.currentTimeMillis()
    }

    /**
     * 初始化WebView
     * initWebSetting
     */
    private fun initWebSetting() {
        val websetting = fullWebView.settings
        //解决Android https加载不了http图片问题
        websetting.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        // 设置缓存
        websetting.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        // 开启 DOM storage API 功能
        websetting.domStorageEnabled = true
        // 开启 database storage API 功能
        websetting.databaseEnabled = true

        //设置应用缓存的路径
        val appCachePath: String = getFilesDir().getAbsolutePath()

        // The cache path is the app's internal files directory.
        websetting.setAppCachePath(appCachePath)
        // 开启 Application Caches 功能
        websetting.setAppCacheEnabled(true)
        // 支持JS
        websetting.javaScriptEnabled = true
        websetting.allowContentAccess = true
        websetting.pluginState = WebSettings.PluginState.ON
        websetting.allowFileAccess = true
        websetting.allowFileAccessFromFileURLs = false
        websetting.allowUniversalAccessFromFileURLs = false

        // 禁止缩放
        websetting.setSupportZoom(false)

        // 设置页面适应手机屏幕
        // 使布局适应
        websetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        websetting.textZoom = 100
        websetting.useWideViewPort = true
        websetting.loadWithOverviewMode = true
        // This replaces the whole default user agent instead of adding to it, so pages see only
        // this value.
        websetting.userAgentString = "mamaWallet"
        websetting.setSupportMultipleWindows(true)


        fullWebView.setWebChromeClient(WebChromeClient())
        fullWebView.setWebViewClient(object : WebViewClient() {
            // Every navigation is loaded into this same WebView, and returning true stops the
            // system from handling it, so no outside browser opens.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                view?.loadUrl(request?.url?.toString())
                return true
            }


            // 当Url真实加载完毕后  回调
            override fun onPageFinished(view: WebView?, path: String?) {
                super.onPageFinished(view, path)
            }


            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?,
                                            error: SslError?) {
                // 证书无效时取消加载
                super.onReceivedSslError(view, handler, error)
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // This older callback reports errors for the main resource, so the whole page is
                // swapped for the bundled error page.
                view?.loadUrl("file:///android_asset/error.html")
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                // HTTP errors on sub-resources such as images don't match the current page URL, so
                // only a failing main page is replaced.
                if (request != null && view != null && request.getUrl().toString() == view.getUrl()) {// 防止加载网页时调起错误页两次
                    view.loadUrl("file:///android_asset/error.html")
                }
            }
        })

        fullWebView.loadUrl(url)
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        fullWebView.onResume()
    }

    override fun onPause() {
        super.onPause()
        fullWebView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Example: opened at 1,000,000 ms and destroyed at 1,125,400 ms gives 125,400 ms, which
        // becomes 125 seconds; the integer division drops the 400 ms.
        this.endTime = System.currentTimeMillis()
        saveUpdateTime((endTime - startTime) / 1000)
        fullWebView.destroy()
    }

    private fun saveUpdateTime(time: Long) {
        // The seconds go as a string together with pid, the current user id, mid, log_id and type;
        // the trailing lambda, which calls track with "course", is handed to updateStudyTime as
        // its callback.
        ApiClient.CourseApi.updateStudyTime(pid, UserManager.userId(), mid, logId, time.toString(), type, {
            ApiClient.AppApi.track("course", {})
        })
    }

    companion object {
        const val TAG = "WebVideoActivity"
        const val PID = "pid"
        const val MID = "mid"
        const val LOGID = "log_id"
        const val VIDEO_URL = "VIDEO_URL"
        const val VIDEOTYPE = "videoType"

        /**
         * Callers start the page here so that every extra onCreate reads is put under the key it
         * expects.
         */
        fun openVideo(mContext: Activity, url: String, pid: String,
                      mid: String, logId: String, type: String) {
            val intent = Intent(mContext, WebVideoActivity::class.java)
            intent.putExtra(VIDEO_URL, url)
            intent.putExtra(PID, pid)
            intent.putExtra(MID, mid)
            intent.putExtra(LOGID, logId)
            intent.putExtra(VIDEOTYPE, type)
            mContext.startActivity(intent)
        }
    }
}
