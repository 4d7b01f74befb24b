/*
 * WebView that fills its parent's width, runs scripts with DOM storage and geolocation on, and
 * reports each finished page's title to one optional callback. Links followed inside a page are
 * not loaded, since the client claims every URL request. Content reaches the view only through
 * calls made on it, such as loadData.
 */
package com.welrotix.photoutil.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

class MyWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WebView(context, attrs, defStyleAttr) {

    private lateinit var onLoadingFinshListener: (String) -> Unit

    init {
        initWebView()
    }

    private fun initWebView() {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                if (::onLoadingFinshListener.isInitialized) {
                    // A page without a title is passed on as an empty one.
                    onLoadingFinshListener.invoke(view.title ?: "")
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning true tells WebView the app handled the URL, so the navigation is
                // dropped and the current page stays.
                return true
            }
        }
        settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            setGeolocationEnabled(true)
        }
    }

    fun loadData(data: String) {
        // The HTML is read as UTF-8 and loaded with no base URL and no history URL.
        loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
    }

    /**
     * A new callback replaces any earlier one; until one is set, finished pages report nothing.
     */
    fun setOnLoadingFinshListener(callback: (String) -> Unit) {
        this.onLoadingFinshListener = callback
    }

}
