package com.zh.mvvmcore

import android.app.Dialog
import android.content.Context
import android.widget.TextView

/**
 * A spinner with a line of text; show() without a message shows "加载中…".
 */
class LoadingDialog(context: Context) : Dialog(context) {

    init {
        setContentView(R.layout.layout_loading)
        // Outside taps don't close it; the back key still does.
        setCanceledOnTouchOutside(false)
    }

    /**
     * Routing through show(message) resets the text each time, so a previous custom message never
     * lingers.
     */
    override fun show() = show("加载中…")

    fun show(message: String) {
        findViewById<TextView>(R.id.tvContent).text = message
        super.show()
    }
}
