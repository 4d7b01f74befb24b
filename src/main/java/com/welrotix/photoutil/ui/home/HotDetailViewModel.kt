/*
 * Sends the comment-list, post-comment and like requests for one hot case through ApiStore,
 * wrapping each call in safeApiCall and returning its ApiResponse. Comment loading is paged:
 * pageIndex and pageSize persist between calls, and hotComment advances pageIndex only after a
 * successful load, so a failed call repeats the same page.
 */
package com.welrotix.photoutil.ui.home

import com.welrotix.photoutil.network.ApiStore
import com.welrotix.photoutil.network.MapToRespBody
import com.welrotix.photoutil.ui.home.bean.HotCommentBean
import com.zh.mvvmcore.ApiResponse
import com.zh.mvvmcore.base.BaseViewModel

class HotDetailViewModel : BaseViewModel() {
    //页码
    var pageIndex = 0
    var pageSize = 20
    //获取评论列表，成功后页码加一
    suspend fun hotComment(isRefresh : Boolean= false, hotCaseId: String?): ApiResponse<HotCommentBean> {

        // A refresh restarts from page 0. Otherwise the call fetches the page after the last
        // successful one; after two successes, pageIndex is 2.
        if(isRefresh){
            pageIndex = 0
        }

        val params = hashMapOf<String,String?>()
        params["hotCaseId"] = hotCaseId.toString()
        val pageBean = hashMapOf<String, Any>()
        val page = hashMapOf<String,String?>()
        page["pageIndex"] = pageIndex.toString()
        page["pageSize"] = pageSize.toString()
        // The page settings travel nested under "page", apart from the flat params map.
        pageBean["page"] = page
        val response =
            safeApiCall {
                ApiStore.get().run {
                    queryComment(MapToRespBody.get(params,pageBean))
                }
            }
        return if(response.success) {
            pageIndex++
            response
        }  else response
    }
    //发表评论
    suspend fun sendComment( content : String?,hotCaseId : String?): ApiResponse<String> {
        val params = hashMapOf<String,String?>()
        params["context"] = content
        params["hotCaseId"] = hotCaseId.toString()
        return safeApiCall{
            ApiStore.get().run {
                comment(MapToRespBody.get(params))
            }
        }
    }

    //点赞
    suspend fun praise( type : String?,id : String?): ApiResponse<String> {
        val params = hashMapOf<String,String?>()
        params["type"] = type
        params["id"] = id.toString()
        return safeApiCall{
            ApiStore.get().run {
                praise(MapToRespBody.get(params))
            }
        }
    }


}
