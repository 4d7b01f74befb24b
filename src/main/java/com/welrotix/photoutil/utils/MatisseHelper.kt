/*
 * Opens the Matisse picker for JPEG and PNG images with camera capture enabled, capped at max
 * selections and styled with R.style.Matisse_Zhihu. The two overloads set the same options and
 * differ only in whether an activity or a fragment hosts the picker and receives the result under
 * requestCode.
 */
package com.welrotix.photoutil.utils

import android.app.Activity
import androidx.fragment.app.Fragment
import com.welrotix.photoutil.App
import com.welrotix.photoutil.R
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import java.util.EnumSet

class MatisseHelper {
    companion object {
        fun request(activity: Activity, requestCode: Int, max: Int) {
            Matisse
                .from(activity)
                .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))
                .imageEngine(MyImageEngine())
                .maxSelectable(max)
                .capture(true)
                .theme(R.style.Matisse_Zhihu)
                .captureStrategy(
                    CaptureStrategy(
                        false,
                        "${App.instance.packageName}.fileProvider"
                    )
                )
                .forResult(requestCode)
        }

        /**
         * Same settings as the activity overload, but the result is delivered to this fragment.
         */
        fun request(fragment: Fragment, requestCode: Int, max: Int) {
            Matisse
                .from(fragment)
                .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))
                .imageEngine(MyImageEngine())
                .maxSelectable(max)
                .capture(true)
                .theme(R.style.Matisse_Zhihu)
                .captureStrategy(
                    CaptureStrategy(
                        false,
                        "${App.instance.packageName}.fileProvider"
                    )
                )
                .forResult(requestCode)
        }
    }
}
