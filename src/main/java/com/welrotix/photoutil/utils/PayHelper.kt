/*
 * Wraps Alipay payment and WeChat SDK calls: payment through PayTask and launching a WeChat mini
 * program.
 */
package com.welrotix.photoutil.utils

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class PayHelper {
    companion object {
        fun pay_alipay(activity: Activity, info: String, resultListener: (Map<String, String>) -> Unit) {
            // payV2 blocks while the Alipay flow runs, so it runs on a new thread. resultListener
            // is therefore called on that thread, not the UI thread.
            val payRunnable = Runnable {
                val alipay = PayTask(activity)
                val result = alipay.payV2(info, true)
                resultListener(result)
            }

            val payThread = Thread(payRunnable)
            payThread.start()
        }

        fun pay_wx(activity: Activity, info: wxBean, appId: String) {
            WXAPIFactory.createWXAPI(activity, appId)
        }

        /**
         * @param minId 小程序原始ID
         * @param path 路径
         * @param wxappId 微信开放平台应用标识AppID
         */
        fun launch_miniProgram(activity: Activity, minId: String, wxappId: String, path: String = ""): Boolean {
            val api: IWXAPI = WXAPIFactory.createWXAPI(activity, wxappId)
            val req = WXLaunchMiniProgram.Req()
            req.userName = minId
            req.path = path
            // Always opens the release build of the mini program.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            // Returns whether the SDK accepted the request to send to WeChat.
            return api.sendReq(req)
        }
    }

    data class wxBean(
        var partnerid: String
    )
}
