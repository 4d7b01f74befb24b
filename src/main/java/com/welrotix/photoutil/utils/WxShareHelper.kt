/*
 * Shares a web page link to WeChat on a new background thread. The drawable resource img is loaded
 * through Glide as a 100 by 100 thumbnail. It is then sent with webUrl, title and desc to the
 * chosen scene, by default the chat session. The listener runs on that thread whether WeChat is
 * missing or the request was sent, so it signals completion, not success.
 */
package com.welrotix.photoutil.utils

import android.content.Context

import com.bumptech.glide.Glide
import com.welrotix.photoutil.App
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WxShareHelper {
    companion object {
        fun shareWeb(
            context: Context,
            webUrl: String,
            title: String,
            desc: String,
            img: Int,
            scene: Int = SendMessageToWX.Req.WXSceneSession,
            listener: () -> Unit
        ) {
            Thread(Runnable {
                val target = Glide.with(context)
                    .asBitmap() //必须
                    .load(img)
                    .submit(100, 100)

                // get() blocks until Glide finishes, so the thumbnail loads even when WeChat turns
                // out to be missing.
                val thumb = target.get()
                val wxApi = WXAPIFactory.createWXAPI(context, App.WX_APPID)
                if (!wxApi.isWXAppInstalled) {
                    listener.invoke()
                    return@Runnable
                }
                //初始化一个WXWebpageObject对象，填写分享的网页地址
                val wxWebpageObject = WXWebpageObject()
                wxWebpageObject.webpageUrl = webUrl
                //分享 标题
                val msg = WXMediaMessage(wxWebpageObject)
                msg.title = title
                //描述
                msg.description = desc
                //图片
                msg.setThumbImage(thumb)
                val req = SendMessageToWX.Req()
                req.transaction = "webpage"
                req.message = msg
                //分享的目标场景
                req.scene = scene
                //调用API接口，发送数据给微信
                wxApi.sendReq(req)
                listener.invoke()
            }).start()
        }
    }
}
