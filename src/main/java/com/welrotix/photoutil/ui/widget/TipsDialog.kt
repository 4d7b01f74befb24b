/*
 * Assembles the dialog content in code rather than from a layout: a vertical column holding the
 * title, the message and a row with the two buttons. The setters only change text or click
 * handlers, so they work before or after show().
 */
package com.welrotix.photoutil.ui.widget

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * Title, text and two buttons. As with EnterDialog, a listener returning false closes the dialog
 * and true keeps it open.
 */
class TipsDialog(context: Context) : AlertDialog(context) {
    private val tvTitle = TextView(context)
    private val tvContent = TextView(context)
    private val btnLeft = Button(context)
    private val btnRight = Button(context)

    init {
        tvTitle.textSize = 18f
        btnLeft.text = "取消"
        btnRight.text = "确定"
        val buttons = LinearLayout(context)
        // Zero width with weight 1 splits the row evenly between the two buttons, whatever their
        // labels.
        buttons.addView(btnLeft, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        buttons.addView(btnRight, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        setView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(60, 50, 60, 30)
            addView(tvTitle)
            addView(tvContent)
            addView(buttons)
        })
    }

    /**
     * Takes a String, so a call with a String picks this overload and fills tvTitle rather than
     * AlertDialog's own title bar.
     */
    fun setTitle(string: String) {
        tvTitle.text = string
    }

    fun setTipsContent(string: String) {
        tvContent.text = string
    }

    fun setLeftClickListener(listener: () -> Boolean) {
        // Until a listener is set the button does nothing, not even close the dialog.
        btnLeft.setOnClickListener { if (!listener()) dismiss() }
    }

    fun setRightClickListener(listener: () -> Boolean) {
        btnRight.setOnClickListener { if (!listener()) dismiss() }
    }
}
