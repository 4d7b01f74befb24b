/*
 * Holds the state of the photo repair screens: the original and cropped image files, the cropped
 * bitmap, the crop screen's Uri, the repair result and the chosen repair type. processCount()
 * fetches a count from the server and publishes it through the processCount LiveData.
 */
package com.welrotix.photoutil.ui.photo

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.welrotix.photoutil.network.ApiStore
import com.welrotix.photoutil.network.MapToRespBody
import com.welrotix.photoutil.ui.photo.bean.RepairBean
import com.zh.mvvmcore.base.BaseViewModel
import java.io.File

class RepairViewModel : BaseViewModel() {

    //原图
    var sourceFile: File? = null
    //裁剪后
    var processFile: File? = null

    //裁剪后的图片
    val cropBitmap = MutableLiveData<Bitmap>()
    val imageUri = MutableLiveData<Uri>() //裁剪界面的Uri
    val repairBean = MutableLiveData<RepairBean>()
    val processCount = MutableLiveData<Int>()

    enum class RepairType {
        REPAIR_NORMAL,
        REPAIR_COLOR,
        REPAIR_AI
    }

    var repairType: RepairType? = null

    /**
     * The request runs in safeApiCall inside launchOnUI, so the value is set on the UI coroutine.
     * A failed call leaves the previous value unchanged. A successful call with null data
     * publishes null.
     */
    fun processCount() {
        launchOnUI {
            safeApiCall {
                ApiStore.get().processCount(MapToRespBody.get())
            }.run {
                if (this.success) {
                    processCount.value = this.data?.toInt()
                }
            }
        }
    }
}
