/*
 * Hosts the app's root screen. It applies a theme and a transparent status bar around creation,
 * loads HomeVP into the fragment container and uses horizontal fragment transitions. In initData
 * it stores the system ConnectivityManager in the companion and registers a network callback. That
 * callback's onAvailable runs the shared onNetworkActiveListener, while its other callbacks only
 * log. Activity results go to the Tencent SDK, and resume, pause and destroy are reported to
 * MobclickAgent; onDestroy also unregisters the callback.
 */
package com.welrotix.photoutil.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.home.HomeVP
import com.welrotix.photoutil.utils.ZLog
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.umeng.analytics.MobclickAgent
import com.zh.mvvmcore.base.BaseActivity
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

class MainActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_main

    override fun initView() {
        loadRootFragment(R.id.fragment_container, HomeVP())
    }

    companion object {
        /**
         * Static and shared by every instance; it is run from onAvailable each time a matching
         * network appears, which can happen more than once.
         */
        var onNetworkActiveListener: (() -> Unit)? = null
        var connectivityManager: ConnectivityManager? = null

        /**
         * Returns false while connectivityManager is still null, before registerNetworkListener
         * has run, and also when there is no active network.
         */
        fun networkIsActive(): Boolean = connectivityManager?.activeNetworkInfo?.isConnected ?: false
    }

    /**
     * The same object is passed to register and unregister, so it must stay one instance for the
     * activity's lifetime.
     */
    val networkCallback: ConnectivityManager.NetworkCallback = @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    object :
        ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            ZLog("onLost")
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties)
            ZLog("onLinkPropertiesChanged")
        }

        override fun onUnavailable() {
            super.onUnavailable()
            ZLog("onUnavailable")
        }

        override fun onLosing(network: Network, maxMsToLive: Int) {
            super.onLosing(network, maxMsToLive)
            ZLog("onLosing")
        }

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            ZLog("onAvailable")
            if (onNetworkActiveListener != null) {
                onNetworkActiveListener?.invoke()
            }
        }

    }

    override fun initData() {
        //注册网络变化监听
        registerNetworkListener()
    }

    private fun registerNetworkListener() {
        // Stored in the companion, so networkIsActive uses the manager of the most recently
        // initialised activity.
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A request built with no added settings matches networks that have the builder's default
        // capabilities.
        connectivityManager?.registerNetworkCallback(
            NetworkRequest.Builder().build(),
            networkCallback
        )
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator() //设置横向动画
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result to the Tencent SDK so it can finish an operation started from this
        // activity; every listener outcome is ignored here.
        Tencent.onActivityResultData(requestCode, resultCode, data, object : IUiListener {
            override fun onComplete(o: Any) {

            }

            override fun onCancel() {

            }

            override fun onError(uiError: UiError) {

            }

        })
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)

    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that the views created during creation use it.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.TRANSPARENT
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, while the callback and manager are still reachable.
        connectivityManager?.unregisterNetworkCallback(networkCallback)
        MobclickAgent.onKillProcess(this) //结束程序时候调用

        super.onDestroy()
    }

}
