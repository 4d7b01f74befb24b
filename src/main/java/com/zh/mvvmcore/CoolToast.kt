/*
 * Shows a short Android toast with the given text on the given context.
 */
package com.zh.mvvmcore

import android.content.Context
import android.widget.Toast

class CoolToast {
    fun quickShow(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
