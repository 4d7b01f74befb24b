/*
 * Receives WeChat SDK callbacks. handleIntent parses the launching intent and calls onReq or
 * onResp, which publish the response where needed and close the screen.
 */
package com.welrotix.photoutil.wxapi

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welrotix.photoutil.App

/**
 * WeChat's callback screen: hands each response to the LiveData its type belongs to, then closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object viewModel {
        /**
         * These live in the companion, so they are shared by the whole process. A new observer is
         * replayed the latest value, which can be a response left from an earlier share or launch.
         */
        val baseResp_send_msg = MutableLiveData<BaseResp?>()
        val baseResp_launch_mini_program = MutableLiveData<BaseResp?>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the intent carries no WeChat payload, handleIntent returns false and neither
        // callback runs, so this is the only place the screen closes.
        if (!WXAPIFactory.createWXAPI(this, App.WX_APPID).handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Responses of other types, and null, are dropped. Setting value needs the main thread,
        // which holds here because handleIntent runs inside onCreate.
        when (resp?.type) {
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> baseResp_send_msg.value = resp
            ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM -> baseResp_launch_mini_program.value = resp
        }
        finish()
    }
}
