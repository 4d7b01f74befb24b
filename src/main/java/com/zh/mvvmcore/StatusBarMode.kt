package com.zh.mvvmcore

import android.app.Activity
import android.os.Build
import android.view.View

/**
 * dark = true gives dark status-bar text (for light screens), false gives light text.
 */
class StatusBarMode(activity: Activity, dark: Boolean) {
    init {
        // The light-status-bar flag exists from API 23. Below that, nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = activity.window.decorView
            val flags = decorView.systemUiVisibility
            // Only this one flag is set or cleared; the other visibility flags are kept.
            decorView.systemUiVisibility = if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
