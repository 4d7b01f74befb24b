/*
 * Shares a web link with a title, summary and drawable image to QQ chat or QQ Zone through the
 * Tencent SDK. Both methods first write the drawable resource to a file, then create a Tencent
 * instance for App.QQ_APPID, fill the same share Bundle and return the instance. The only
 * difference is the final share call.
 */
package com.welrotix.photoutil.utils

import android.app.Activity
import android.os.Bundle
import com.welrotix.photoutil.App
import com.welrotix.photoutil.R
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent

class QQShareHelper {
    companion object {

        fun shareWebByQQ(
            activity: Activity,
            webUrl: String,
            title: String,
            desc: String,
            img: Int,
            listener: IUiListener
        ): Tencent {
            // If the drawable cannot be written to a file, this is null and the imageLocalUrl
            // entry below is null too.
            val imagePath = Utils.drawableToFile(activity, img)?.absolutePath

            val tencent = Tencent.createInstance(App.QQ_APPID, activity)
            // When QQ is not installed, the method returns without sharing and without calling the
            // listener. The image file has already been written by this point.
            if (!tencent.isQQInstalled(activity)) return tencent

            val params = Bundle()
            params.putString("targetUrl", webUrl)
            params.putString("title", title)
            params.putString("imageLocalUrl", imagePath)
            params.putString("summary", desc)
            params.putString("appName", activity.getString(R.string.app_name))

            tencent.shareToQQ(activity, params, listener)
            return tencent
        }

        /**
         * Takes the same inputs and builds the same Bundle as shareWebByQQ, but sends them to QQ
         * Zone through shareToQzone.
         */
        fun shareWebByQZone(
            activity: Activity,
            webUrl: String,
            title: String,
            desc: String,
            img: Int,
            listener: IUiListener
        ): Tencent {
            val imagePath = Utils.drawableToFile(activity, img)?.absolutePath

            val tencent = Tencent.createInstance(App.QQ_APPID, activity)
            if (!tencent.isQQInstalled(activity)) return tencent

            val params = Bundle()
            params.putString("targetUrl", webUrl)
            params.putString("title", title)
            params.putString("imageLocalUrl", imagePath)
            params.putString("summary", desc)
            params.putString("appName", activity.getString(R.string.app_name))

            tencent.shareToQzone(activity, params, listener)
            return tencent
        }

    }
}
