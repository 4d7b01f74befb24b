/*
 * Shows the app version on an about screen and makes two bracketed titles in tvSuperLink's text
 * tappable, each opening WebFragment with a policy page URL. initView sets up the links first,
 * then the version label, where a long press shows the version code and build type.
 */
package com.welrotix.photoutil.ui.info

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import androidx.core.os.bundleOf
import com.welrotix.photoutil.BuildConfig
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.WebFragment
import com.welrotix.photoutil.utils.SpannableClick
import com.zh.mvvmcore.base.BaseFragment
import kotlinx.android.synthetic.main.about.*

class About : BaseFragment() {
    override fun layoutId(): Int = R.layout.about
    override fun initView() {
        initLink()
        tvContent.text = "Version ${BuildConfig.VERSION_NAME}"
        tvContent.setOnLongClickListener {
            show("version code:${BuildConfig.VERSION_CODE} build type:${BuildConfig.BUILD_TYPE}")
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
    }

    override fun initData() {

    }

    private fun initLink() {
        val string = tvSuperLink.text.toString()
        val spannableString = SpannableString(string)
        // Both titles must appear in tvSuperLink's text: indexOf gives -1 otherwise, and setSpan
        // rejects a negative start.
        val agreementIndex: Int = string.indexOf("《旧时光用户协议》")
        val privacyIndex: Int = string.indexOf("《隐私协议》")
        // The span covers exactly the title, brackets included, and text inserted at either edge
        // stays outside it.
        spannableString.setSpan(
            SpannableClick {
                start(WebFragment().apply {
                    arguments = bundleOf("url" to "https://assets.example/serverassets/policy/agreement.html")
                })
            },
            agreementIndex,
            agreementIndex + "《旧时光用户协议》".length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            SpannableClick {
                start(WebFragment().apply {
                    arguments = bundleOf("url" to "https://assets.example/serverassets/policy/privacy.html")
                })
            },
            privacyIndex,
            privacyIndex + "《隐私协议》".length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without this movement method, the TextView does not pass taps to the clickable spans.
        tvSuperLink.movementMethod = LinkMovementMethod.getInstance()
        tvSuperLink.text = spannableString

    }
}
