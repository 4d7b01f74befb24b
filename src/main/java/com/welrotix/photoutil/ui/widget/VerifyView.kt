package com.welrotix.photoutil.ui.widget

import android.content.Context
import android.os.CountDownTimer
import android.text.InputType
import android.util.AttributeSet
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

/**
 * Code field plus a "获取验证码" button. A tap asks the listener; true means the request was refused,
 * otherwise the button counts down 60 s before it can be used again.
 */
class VerifyView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val verifyEdit = EditText(context)
    private val btnVerify = Button(context)
    /**
     * Kept so reset() can stop a running countdown.
     */
    private var timer: CountDownTimer? = null

    init {
        verifyEdit.hint = "请输入验证码"
        verifyEdit.inputType = InputType.TYPE_CLASS_NUMBER
        btnVerify.text = "获取验证码"
        addView(verifyEdit, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(btnVerify)
    }

    fun setVerifyListener(listener: () -> Boolean) {
        btnVerify.setOnClickListener {
            // False starts the countdown; true leaves the button usable at once.
            if (!listener()) {
                btnVerify.isEnabled = false
                // 60 s in 1 s ticks. The label shows whole seconds left, e.g. 59 999 ms gives
                // "59s".
                timer = object : CountDownTimer(60_000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        btnVerify.text = "${millisUntilFinished / 1000}s"
                    }

                    override fun onFinish() = reset()
                }.start()
            }
        }
    }

    fun reset() {
        // Cancelling stops further ticks from overwriting the restored label. onFinish also comes
        // through here.
        timer?.cancel()
        btnVerify.isEnabled = true
        btnVerify.text = "获取验证码"
    }
}
