/*
 * Opens a URL in a WebView with JavaScript on, and shows the page title in the toolbar. Launch
 * extras can add a share button, which opens the share sheet as type 6 with the URL, the current
 * title and the description. They can also add a call button that opens the dialer. Back steps
 * through page history before leaving the screen.
 */
package com.jallevo.app.qqk.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity

/** Shows a web page. */
class WebActivity : BaseActivity() {

    companion object {
        const val KEY_URL = "KEY_URL"
        const val KEY_SHARE = "KEY_SHARE"
        const val KEY_DESCRIPTION = "KEY_DESCRIPTION"
        const val KEY_PHONE = "KEY_PHONE"

        /** share and description: the page offers sharing it with that text; phone: it offers a call. */
        fun start(context: Context, url: String, share: Boolean = false, description: String = "", phone: String = "") {
            context.startActivity(Intent(context, WebActivity::class.java)
                    .putExtra(KEY_URL, url)
                    .putExtra(KEY_SHARE, share)
                    .putExtra(KEY_DESCRIPTION, description)
                    .putExtra(KEY_PHONE, phone))
        }
    }

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { onBackPressed() }
        webView = findViewById(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                findViewById<TextView>(R.id.toolbar_title).text = title
            }
        }
        // A missing URL extra falls back to an empty string.
        val url = intent.getStringExtra(KEY_URL) ?: ""
        if (intent.getBooleanExtra(KEY_SHARE, false)) {
            findViewById<View>(R.id.iv_share).visibility = View.VISIBLE
            findViewById<View>(R.id.iv_share).setOnClickListener {
                // The title is read at click time, so it is the page title once onReceivedTitle
                // has set it. The description may be null if the intent was not built by start.
                ShareListDialogFragment.newInstance(this, 6, url, findViewById<TextView>(R.id.toolbar_title).text.toString(),
                        intent.getStringExtra(KEY_DESCRIPTION)).show(supportFragmentManager, "ShareListDialogFragment")
            }
        }
        val phone = intent.getStringExtra(KEY_PHONE)
        if (!phone.isNullOrEmpty()) {
            findViewById<View>(R.id.iv_call).visibility = View.VISIBLE
            findViewById<View>(R.id.iv_call).setOnClickListener {
                // ACTION_DIAL only fills the number into the dialer; it does not place the call.
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
            }
        }
        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        // The toolbar back arrow also lands here, so it also walks back through web history first.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
