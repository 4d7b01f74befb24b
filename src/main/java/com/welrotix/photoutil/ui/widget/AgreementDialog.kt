/*
 * Builds a non-cancelable consent dialog whose text carries two tappable titles, with confirm and
 * close controls that hand off to callbacks the caller assigns after construction. All views are
 * wired in the init block, but each handler reads its lateinit callback only when tapped, so
 * callbacks set after the constructor returns still take effect. A tap whose callback was never
 * assigned does nothing and leaves the dialog open; an assigned one dismisses the dialog first,
 * then invokes the callback.
 */
package com.welrotix.photoutil.ui.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.welrotix.photoutil.R
import com.welrotix.photoutil.utils.SpannableClick

class AgreementDialog(context: Context?) : AlertDialog(context!!) {

    /**
     * The two bracketed titles at the end are found by indexOf below, so any edit to them here
     * must be matched there.
     */
    val content =
            "1.我们会遵循隐私政策收集、实用信息，但不会仅因同意本隐私政策而采用强制捆绑的方式收集信息;\n" + "\n" +
                    "2.在仅浏览时，为保障服务所需，我们会收集设备信息与日志信息用于资讯推送;\n" + "\n" +
                    "3.GPS、摄像头、相册权限均不会默认开启，只有经过明示授权才会在为实现功能或服务时使用，不会在功能或服务不需要时而通过您授权的权限收集信息。\n" + "\n" +
                    "你可以查看完整版《旧时光用户协议》，《隐私协议》"

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_agreement, null)

        val tvContent = view?.findViewById<TextView>(com.zh.mvvmcore.R.id.tvContent)
        tvContent?.apply {
            val spannable = SpannableString(content)
            // The span end adds the title's length: the bracketed title is 9 characters, so the
            // span covers startAgreement up to startAgreement + 8. If the title is missing,
            // indexOf gives -1 and setSpan throws.
            val startAgreement = content.indexOf("《旧时光用户协议》")
            spannable.setSpan(SpannableClick {
                if (::agreementListener.isInitialized) {
                    dismiss()
                    agreementListener.invoke()
                }
            }, startAgreement, startAgreement + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The same scheme applies to the 6-character privacy title.
            val startPrivacy = content.indexOf("《隐私协议》")
            spannable.setSpan(SpannableClick {
                if (::privacyListener.isInitialized) {
                    dismiss()
                    privacyListener.invoke()
                }
            }, startPrivacy, startPrivacy + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Without LinkMovementMethod, the clickable spans would not receive taps.
            movementMethod = LinkMovementMethod.getInstance()
            text = spannable
        }

        view.findViewById<View>(R.id.btnIKnow)?.setOnClickListener {
            if (::iknowListener.isInitialized) {
                dismiss()
                iknowListener.invoke()
            }
        }
        view.findViewById<View>(R.id.ivClose)?.setOnClickListener {
            if (::closeListener.isInitialized) {
                dismiss()
                closeListener.invoke()
            }

        }
        setView(view)

        // Back presses and outside taps do not dismiss, so only the two controls close the dialog.
        setCancelable(false)
    }

    lateinit var agreementListener: () -> Unit
    lateinit var privacyListener: () -> Unit
    lateinit var iknowListener: () -> Unit
    lateinit var closeListener: () -> Unit
}
