/*
 * Swipe-to-refresh container with a two-color spinner that can be started from code in a way that
 * also notifies the refresh listener, just as a user pull would. Stopping goes straight through
 * the public isRefreshing property.
 */
package com.welrotix.photoutil.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welrotix.photoutil.R

class MySwipeRefreshLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : SwipeRefreshLayout(context, attributeSet) {

    init {
        setColorSchemeColors(context.resources.getColor(R.color.colorAccent), Color.parseColor("#000000"))
    }

    fun mySetRefreshing(refreshing: Boolean) {
        if (refreshing) {//显示指示器
            // calls the private setRefreshing(refreshing, notify) of SwipeRefreshLayout
            try {
                // superclass is SwipeRefreshLayout only for this exact class; in a subclass, the
                // method lookup fails and the catch falls back to the public setter.
                val clazz = this.javaClass.superclass
                val setMRefreshing = clazz?.getDeclaredMethod("setRefreshing", Boolean::class.java, Boolean::class.java)
                setMRefreshing?.isAccessible = true
                // Passing true as the second argument makes the layout call its OnRefreshListener;
                // the fallback setter shows the spinner without that call.
                setMRefreshing?.invoke(this, refreshing, true)
            } catch (e: Exception) {
                e.printStackTrace()
                isRefreshing = refreshing
            }

        } else {
            isRefreshing = refreshing
        }

    }
}
