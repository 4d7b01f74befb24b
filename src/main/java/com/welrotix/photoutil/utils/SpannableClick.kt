/*
 * A ClickableSpan that passes clicks to a lambda and draws its text in a fixed blue with no
 * underline.
 */
package com.welrotix.photoutil.utils

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class SpannableClick(private val listener: (View) -> Unit) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        // super runs first so the color and underline set below replace its defaults.
        super.updateDrawState(ds)

        ds.color = Color.parseColor("#ff3f8deb")
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        listener(widget)
    }

}
