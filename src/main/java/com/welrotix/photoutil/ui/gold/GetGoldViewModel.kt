/*
 * Calls four gold-task endpoints through ApiStore, each wrapped in safeApiCall, with request
 * bodies built by MapToRespBody. The two task calls put the given taskId into a one-entry map
 * first. signIn and queryDayCompleted return their ApiResponse, while completedTask and getGold
 * discard it, so their callers never see the result.
 */
package com.welrotix.photoutil.ui.gold

import com.welrotix.photoutil.network.ApiStore
import com.welrotix.photoutil.network.MapToRespBody
import com.welrotix.photoutil.ui.gold.bean.TaskListBean
import com.welrotix.photoutil.ui.login.bean.UserInfoBean
import com.zh.mvvmcore.ApiResponse
import com.zh.mvvmcore.base.BaseViewModel
import java.util.HashMap

class GetGoldViewModel : BaseViewModel() {

    /**
     * 签到
     */
    suspend fun signIn(): ApiResponse<UserInfoBean> = safeApiCall {
        // No parameters of its own; the body comes from MapToRespBody with no map.
        ApiStore.get().signIn(MapToRespBody.get())
    }

    /**
     * 查询每日任务完成情况
     */

    suspend fun queryDayCompleted(): ApiResponse<TaskListBean> = safeApiCall {
        ApiStore.get().queryDayCompleted(MapToRespBody.get())
    }

    /**
     * 完成每日任务
     */
    suspend fun completedTask(taskId: String) {
        val map: HashMap<String, String?> = HashMap()
        // Sent as the single "taskId" entry of the request body.
        map.put("taskId", taskId)
        safeApiCall {
            ApiStore.get().completedTask(MapToRespBody.get(map))
        }
    }

    //获取金币
    suspend fun getGold(taskId: String) {
        var map: HashMap<String, String?> = HashMap()
        map.put("taskId", taskId)
        // The response is dropped, just as in completedTask.
        safeApiCall {
            ApiStore.get().getGold(MapToRespBody.get(map))
        }
    }

}
