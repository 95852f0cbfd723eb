package com.telveria.creditcard.view

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.telveria.creditcard.R
import com.telveria.creditcard.base.BaseActivity
import com.telveria.creditcard.widget.SslWebViewClient
import kotlinx.android.synthetic.main.activity_html.*

/**
 * Shows the page of the "html" extra; a "tag" of "hideTitle" hides the title bar, for pages
 * that draw their own.
 */
class HtmlActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_html

    override fun initData() {
    }

    override fun initView() {
        if ("hideTitle" == intent.getStringExtra("tag")) {
            titleBar.visibility = View.GONE
        }
        webview.settings.javaScriptEnabled = true
        webview.addJavascriptInterface(JavaScriptInterface(this), "android")
        webview.webViewClient = SslWebViewClient()
    }

    override fun initListener() {
        // The title bar shows the page's own title.
        webview.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                titleBar.setTitle(title)
            }
        }
    }

    override fun load() {
        webview.loadUrl(intent.getStringExtra("html"))
    }
}
