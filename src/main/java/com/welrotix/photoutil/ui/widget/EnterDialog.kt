/*
 * Single-button prompt dialog with a transparent window sized to its content. Its setters return
 * the dialog itself, so the title, message, button text and click handler can be chained. Each
 * setter looks its view up by id and skips silently when the view is not found.
 */
package com.welrotix.photoutil.ui.widget

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.welrotix.photoutil.R

class EnterDialog(context: Context?) : AlertDialog(context!!) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_enter)
        val lp = window?.attributes
        // The width wraps the layout instead of using the default dialog width, and the
        // transparent background lets the layout's own drawing show.
        lp?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    fun setTipsContent(string: String): EnterDialog {
        val tvTips: TextView? = findViewById(R.id.dialogTipsContent)
        tvTips?.text = string
        return this
    }

    fun setTitle(string: String): EnterDialog {
        val tvTitle: TextView? = findViewById(R.id.dialogTipsTitle)
        tvTitle?.text = string
        return this
    }

    fun setEnterText(string: String): EnterDialog {
        val tvText: TextView? = findViewById(R.id.dialogTipsEnterBtn)
        tvText?.text = string
        return this
    }

    /**
     * The listener's result decides dismissal: returning true keeps the dialog open, and false
     * closes it after the listener has run.
     */
    fun setEnterClickListener(listener: () -> Boolean): EnterDialog {
        val tvText: TextView? = findViewById(R.id.dialogTipsEnterBtn)
        tvText?.setOnClickListener {
            val isCancel = listener()
            if (!isCancel) {
                dismiss()
            }
        }
        return this
    }
}
