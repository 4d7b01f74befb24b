/*
 * Sets up the app's shared services once the process starts: it stores itself in a static
 * instance, starts Koin with the ViewModel module, and initializes MMKV, Fresco, Umeng analytics
 * and one Qiniu upload manager. Other code reaches the app and the uploader through the
 * companion's lateinit fields. Those fields are set only inside onCreate, so reading them earlier
 * throws UninitializedPropertyAccessException. setAliToken is separate from startup and builds a
 * phone-number auth helper on request.
 */
package com.welrotix.photoutil

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.welrotix.photoutil.module.viewModelModule
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {

    companion object {
        val WX_APPID = "YOUR_WX_APPID"
        val QQ_APPID = "YOUR_QQ_APPID"
        val WX_MINIPRORAM = "YOUR_WX_MINIPROGRAM_ID"
        val UM_APPKEY = "YOUR_UM_APPKEY"

        /**
         * Built once in initQN and shared, so every upload uses the same host, timeouts and HTTPS
         * setting.
         */
        lateinit var uploadManager: UploadManager
        lateinit var instance: App

    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the other initializers run, so anything they trigger can already read
        // App.instance.
        instance = this
        startKoin {
            androidContext(this@App)
            modules(viewModelModule)
        }
        //初始化MMKV
        MMKV.initialize(this)
        // 初始化fresco，Fresco是Facebook的一个图片加载库
        Fresco.initialize(this)
        initUM()
        initQN()
    }

    private fun initUM() {
        // A phone device type and no push secret; Umeng must be initialized before
        // MobclickAgent settings take effect.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO)

    }

    private fun initQN() {
        // The timeouts are in seconds. With a null recorder, no progress is recorded between
        // chunked uploads.
        val configuration = Configuration.Builder()
            .connectTimeout(10) // 链接超时
            .useHttps(resources.getBoolean(R.bool.qiniu_use_https)) // 是否使用https上传域名，取自设置
            .responseTimeout(60) // 服务器响应超时
            .recorder(null) // recorder分片上传时，已上传片记录器
            .zone(FixedZone(arrayOf(getString(R.string.qiniu_up_host)))) // 上传域名取自设置 qiniu_up_host
            .build()
        // 重用uploadManager。一般地，只需要创建一个uploadManager对象
        uploadManager = UploadManager(configuration, 3)

    }

    /**
     * Returns the helper from getInstance for this listener, with SDK logging turned off and the
     * auth key applied; the caller keeps it to run the login.
     */
    fun setAliToken(listener: TokenResultListener): PhoneNumberAuthHelper {

        val authHelper = PhoneNumberAuthHelper.getInstance(this, listener)

        authHelper.setLoggerEnable(false)

        authHelper.setAuthSDKInfo(
            "YOUR_AUTH_SDK_SECRET"
        )
        return authHelper
    }

}
