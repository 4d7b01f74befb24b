/*
 * Wraps the app's account and home-screen network calls. Each call builds a string map, turns it
 * into a request body with MapToRespBody and runs it through safeApiCall. The suspend methods hand
 * their ApiResponse back to the caller. home, refreshToken and userInfo launch on the UI and post
 * their results to LiveData for observers.
 */
package com.welrotix.photoutil.ui.home

import androidx.lifecycle.MutableLiveData

import com.welrotix.photoutil.network.ApiStore
import com.welrotix.photoutil.network.MapToRespBody
import com.welrotix.photoutil.ui.home.bean.HomeBean
import com.welrotix.photoutil.ui.home.bean.VersionBean
import com.welrotix.photoutil.ui.login.bean.UserInfoBean
import com.welrotix.photoutil.utils.UserHelper
import com.zh.mvvmcore.ApiResponse
import com.zh.mvvmcore.base.BaseViewModel

class HomeViewModel : BaseViewModel() {

    var hotCaseItem: HomeBean.HotCase? = null

    val userInfo = MutableLiveData<UserInfoBean>()
    val refreshToken = MutableLiveData<Boolean>()
    val home = MutableLiveData<HomeBean>()

    //登录
    suspend fun login(phone: String, verifyCode: String): ApiResponse<UserInfoBean> {
        val map = hashMapOf<String, String>()
        map.put("phone", phone)
        map.put("code", verifyCode)
        // Uses the same login endpoint as anyLogin, but sends type "2" with phone and code, while
        // anyLogin defaults to type "1".
        map.put("type", "2")
        return safeApiCall { ApiStore.get().login(MapToRespBody.get(map)) }
    }

    //不需要验证码登录
    suspend fun anyLogin(type: String = "1", code: String? = null): ApiResponse<UserInfoBean> {
        val map = hashMapOf<String, String>()
        map.put("type", type)
        // The code key is added only when a code is given, so the body leaves it out rather than
        // sending null.
        code?.let { map.put("code", code) }
        return safeApiCall { ApiStore.get().login(MapToRespBody.get(map)) }
    }

    suspend fun getVerifyCode(phone: String): ApiResponse<String> {
        val map = hashMapOf<String, String>()
        map.put("phone", phone)
        return safeApiCall { ApiStore.get().getVerifyCode(MapToRespBody.get(map)) }
    }

    fun home() {
        launchOnUI {
            val data = safeApiCall { ApiStore.get().home(MapToRespBody.get()) }
            // This is posted whether or not the call succeeded, so observers can get a null
            // HomeBean.
            home.value = data.data
        }
    }

    fun refreshToken() {
        // When not logged in, no request is made and neither LiveData changes.
        if (isLogin()) {
            launchOnUI {
                val data = safeApiCall { ApiStore.get().refreshToken(MapToRespBody.get()) }
                refreshToken.value = data.success
                if (data.success) {
                    // The token and the cached info both come from the same response, and both are
                    // stored before observers are notified.
                    UserHelper.setToken(data.data?.token)
                    UserHelper.setInfo(data.data)
                    userInfo.value = data.data
                } else {
                    // Posting null lets observers tell a failed refresh apart from a successful
                    // one.
                    userInfo.value = null
                }
            }
        }
    }

    fun isLogin(): Boolean {
        return UserHelper.isLogin()
    }

    fun userInfo() {
        if (isLogin()) {
            launchOnUI {
                val data = safeApiCall { ApiStore.get().userInfo(MapToRespBody.get()) }
                if (data.success) {
                    UserHelper.setInfo(data.data)
                    userInfo.value = data.data
                } else {
                    userInfo.value = null
                }
            }
        }
    }

    suspend fun praise(type: String, id: String?): ApiResponse<String> {
        val map = hashMapOf<String, String>()
        map.put("type", type)
        // A null id is sent as the text "null", since toString on a nullable value does not throw.
        map.put("id", id.toString())
        return safeApiCall { ApiStore.get().praise(MapToRespBody.get(map)) }
    }

    //检查更新
    suspend fun getFreshVersion(): ApiResponse<VersionBean> {
        return safeApiCall { ApiStore.get().getFreshVersion(MapToRespBody.get()) }
    }

}
