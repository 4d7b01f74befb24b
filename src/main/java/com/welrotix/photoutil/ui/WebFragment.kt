/*
 * Shows web content in MyWebView, driven by the fragment arguments. A "title" argument sets the
 * top bar title; without one, the page's own title is used once loading finishes. A "url" argument
 * is loaded directly. Otherwise the "data" argument is wrapped in a minimal UTF-8 HTML paragraph.
 * The web view is cleared and destroyed in onDestroyView.
 */
package com.welrotix.photoutil.ui

import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.widget.MyWebView
import com.welrotix.photoutil.ui.widget.TopBarView
import com.zh.mvvmcore.StatusBarMode
import com.zh.mvvmcore.base.BaseFragment

class WebFragment : BaseFragment() {

    override fun layoutId(): Int = R.layout.fragment_web

    override fun initView() {
        StatusBarMode(requireActivity(), false)
    }

    override fun initData() {
        if (arguments?.getString("title") != null) {
            requireView().findViewById<TopBarView>(R.id.webTopBar).setTitle(
                arguments?.getString("title")
            )
        } else {
            // 没有传标题时，网页加载完成后用网页标题
            requireView().findViewById<MyWebView>(R.id.web)
                .setOnLoadingFinshListener { title ->
                    requireView().findViewById<TopBarView>(R.id.webTopBar).setTitle(
                        title
                    )
                }
        }
        // A url takes precedence; "data" is read only when "url" is absent.
        if (arguments?.getString("url") != null) {
            requireView().findViewById<MyWebView>(R.id.web).loadUrl(
                arguments?.getString("url")
            )
        } else {
            // When "data" is also missing, toString on the null value yields the text "null", so
            // that word is shown; break-all wraps long unbroken strings inside the page width.
            requireView().findViewById<MyWebView>(R.id.web).loadData(
                StringBuffer()
                    .append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><body><p style=\"word-break:break-all; \">")
                    .append(arguments?.getString("data").toString())
                    .append("</p></body></html>").toString()
            )
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Child views are removed before destroy so the web view is torn down empty.
        requireView().findViewById<MyWebView>(R.id.web).removeAllViews()
        requireView().findViewById<MyWebView>(R.id.web).destroy()

    }
}
