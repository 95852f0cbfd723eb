/*
 * Sets up the WebView in initView with JavaScript on, an "android" bridge bound to the host
 * activity and SslWebViewClient, then load opens the "url" argument; initView throws if the
 * fragment has no activity.
 */
package com.telveria.creditcard.view.fragment

import com.telveria.creditcard.R
import com.telveria.creditcard.base.BaseFragment
import com.telveria.creditcard.view.JavaScriptInterface
import com.telveria.creditcard.widget.SslWebViewClient
import kotlinx.android.synthetic.main.fragment_html.view.*

/**
 * A menu page from the server: shows the page of the "url" argument.
 */
class HtmlFragment : BaseFragment() {

    override fun layoutId(): Int = R.layout.fragment_html

    override fun initView() {
        view.webview.settings.javaScriptEnabled = true
        view.webview.addJavascriptInterface(JavaScriptInterface(activity!!), "android")
        view.webview.webViewClient = SslWebViewClient()
    }

    override fun initListener() {
    }

    override fun load() {
        view.webview.loadUrl(arguments?.getString("url"))
    }
}
