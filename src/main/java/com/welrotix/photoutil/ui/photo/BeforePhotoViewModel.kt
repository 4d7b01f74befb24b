/*
 * Builds the paged request for earlier photos and counts which page comes next. It also holds the
 * LiveData that this screen shares with the fragments that show and delete those photos.
 */
package com.welrotix.photoutil.ui.photo

import androidx.lifecycle.MutableLiveData
import com.welrotix.photoutil.network.ApiStore
import com.welrotix.photoutil.network.MapToRespBody
import com.welrotix.photoutil.ui.photo.bean.BeforeListBean
import com.zh.mvvmcore.ApiResponse
import com.zh.mvvmcore.base.BaseViewModel

class BeforePhotoViewModel:BaseViewModel() {

    var pageIndex = 0
    var pageSize = 20
    var isRemove = MutableLiveData<Boolean>()
    var selectItem = MutableLiveData<BeforeListBean.item>()
    suspend fun imgBefore(isRefresh:Boolean = false):ApiResponse<BeforeListBean>{
        // A refresh starts again at page 0.
        if (isRefresh) pageIndex = 0
        val param = HashMap<String,Any>()
        val page = HashMap<String,String>()
        page["pageIndex"] = pageIndex.toString()
        page["pageSize"] = pageSize.toString()
        param["page"] = page
        val response = safeApiCall {
            ApiStore.get().imgBefore(MapToRespBody.get(hashMapOf(),param))
        }
        if (response.success){
            // The index only moves on success. After pages 0 and 1 load it is 2, and a failed call
            // keeps it there.
            pageIndex++
        }
        return response
    }
}
