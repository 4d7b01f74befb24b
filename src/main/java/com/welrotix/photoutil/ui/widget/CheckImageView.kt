package com.welrotix.photoutil.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * A sample picture that shows full strength when chosen and faded otherwise.
 */
class CheckImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    /**
     * Starts faded at 40% opacity, so a new view reads as unchosen until setCheck.
     */
    init {
        setUnCheck()
    }

    fun setCheck() {
        alpha = 1f
    }

    fun setUnCheck() {
        alpha = 0.4f
    }
}
