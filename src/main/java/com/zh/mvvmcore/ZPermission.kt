package com.zh.mvvmcore

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Runs the listener at once when every permission is held; otherwise asks for the missing ones
 * through a headless fragment and runs it only if all are granted.
 */
class ZPermission private constructor(private val activity: FragmentActivity) {
    private var permissions: Array<out String> = arrayOf()

    /**
     * Returns this, never null. The nullable type only lets it chain after get().
     */
    fun req(vararg permissions: String): ZPermission? {
        this.permissions = permissions
        return this
    }

    fun listener(listener: () -> Unit) {
        // Only permissions not yet held are requested.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        // With nothing missing, including an empty list, the listener runs synchronously, before
        // listener() returns.
        if (missing.isEmpty()) {
            listener()
            return
        }
        val fragment = RequestFragment()
        fragment.permissions = missing.toTypedArray()
        fragment.listener = listener
        // commitNow makes the request start inside this call. AllowingStateLoss avoids the
        // exception after the activity has saved its state.
        activity.supportFragmentManager.beginTransaction().add(fragment, "ZPermission").commitNowAllowingStateLoss()
    }

    class RequestFragment : Fragment() {
        var permissions: Array<String> = arrayOf()
        var listener: (() -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A fragment restored after recreation has lost its listener, so it asks nothing.
            if (savedInstanceState == null) requestPermissions(permissions, 1)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // Empty results (an interrupted request) count as a refusal. Any denial skips the
            // listener without notice.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                listener?.invoke()
            }
            // The fragment removes itself whatever the answer, so each request leaves nothing
            // behind.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        /**
         * A null activity gives null, so a `?.` chain does nothing.
         */
        fun get(activity: FragmentActivity?): ZPermission? = activity?.let { ZPermission(it) }
    }
}
