/*
 * Declares the backend as Retrofit suspend endpoints. Each is a POST taking a prebuilt JSON
 * RequestBody, and each answers with an ApiResponse envelope whose data type varies per call. One
 * lazily built service in the companion backs get(). Its OkHttp client stamps the current token on
 * every request, and Gson decodes the reply.
 */
package com.welrotix.photoutil.network

import com.welrotix.photoutil.App
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.gold.bean.TaskListBean
import com.welrotix.photoutil.ui.home.bean.HomeBean
import com.welrotix.photoutil.ui.home.bean.HotCommentBean
import com.welrotix.photoutil.ui.home.bean.VersionBean
import com.welrotix.photoutil.ui.info.bean.QINiuBean
import com.welrotix.photoutil.ui.login.bean.UserInfoBean
import com.welrotix.photoutil.ui.photo.bean.BeforeListBean
import com.welrotix.photoutil.ui.photo.bean.RepairBean
import com.welrotix.photoutil.ui.topup.bean.PayBean
import com.welrotix.photoutil.ui.topup.bean.PricesBean
import com.welrotix.photoutil.utils.UserHelper
import com.zh.mvvmcore.ApiResponse
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The backend's calls; each sends a JSON body from MapToRespBody, and the signed-in user's token
 * goes in the "token" header.
 */
interface ApiStore {
    /**
     * Paths are relative, so Retrofit resolves them against base_url. A suspend call resumes the
     * caller with the decoded envelope and throws on network failure or a non-2xx status.
     */
    @POST("api/login") suspend fun login(@Body body: RequestBody): ApiResponse<UserInfoBean>
    @POST("api/getVerifyCode") suspend fun getVerifyCode(@Body body: RequestBody): ApiResponse<String>
    @POST("api/home") suspend fun home(@Body body: RequestBody): ApiResponse<HomeBean>
    @POST("api/refreshToken") suspend fun refreshToken(@Body body: RequestBody): ApiResponse<UserInfoBean>
    @POST("api/userInfo") suspend fun userInfo(@Body body: RequestBody): ApiResponse<UserInfoBean>
    @POST("api/praise") suspend fun praise(@Body body: RequestBody): ApiResponse<String>
    @POST("api/getFreshVersion") suspend fun getFreshVersion(@Body body: RequestBody): ApiResponse<VersionBean>
    @POST("api/queryComment") suspend fun queryComment(@Body body: RequestBody): ApiResponse<HotCommentBean>
    @POST("api/comment") suspend fun comment(@Body body: RequestBody): ApiResponse<String>
    @POST("api/signIn") suspend fun signIn(@Body body: RequestBody): ApiResponse<UserInfoBean>
    @POST("api/queryDayCompleted") suspend fun queryDayCompleted(@Body body: RequestBody): ApiResponse<TaskListBean>
    @POST("api/completedTask") suspend fun completedTask(@Body body: RequestBody): ApiResponse<String>
    @POST("api/getGold") suspend fun getGold(@Body body: RequestBody): ApiResponse<String>
    @POST("api/uploadToken") suspend fun uploadToken(@Body body: RequestBody): ApiResponse<QINiuBean>
    @POST("api/feedback") suspend fun feedback(@Body body: RequestBody): ApiResponse<String>
    @POST("api/logout") suspend fun logout(@Body body: RequestBody): ApiResponse<String>
    @POST("api/processCount") suspend fun processCount(@Body body: RequestBody): ApiResponse<String>
    @POST("api/imgBefore") suspend fun imgBefore(@Body body: RequestBody): ApiResponse<BeforeListBean>
    @POST("api/deleteProcess") suspend fun deleteProcess(@Body body: RequestBody): ApiResponse<String>
    @POST("api/repair") suspend fun repair(@Body body: RequestBody): ApiResponse<RepairBean>
    @POST("api/getPrices") suspend fun getPrices(@Body body: RequestBody): ApiResponse<PricesBean>
    @POST("api/payMoney") suspend fun payMoney(@Body body: RequestBody): ApiResponse<PayBean>
    @POST("api/getStatus") suspend fun getStatus(@Body body: RequestBody): ApiResponse<String>

    companion object {
        // Built on the first get() and reused afterwards; lazy's default lock makes concurrent
        // first calls share one instance. App.instance must already exist, since base_url is read
        // from its resources here and only once.
        private val service: ApiStore by lazy {
            // The interceptor asks UserHelper.token() on every request rather than once, so a
            // token stored after login or refresh applies to the next call. header() replaces any
            // token header already present.
            val client = OkHttpClient.Builder()
                .addInterceptor { it.proceed(it.request().newBuilder().header("token", UserHelper.token()).build()) }
                .build()
            // Retrofit rejects a base URL whose path does not end in a slash, so base_url must end
            // with one for the relative api/ paths to resolve.
            Retrofit.Builder()
                .baseUrl(App.instance.getString(R.string.base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiStore::class.java)
        }

        fun get(): ApiStore = service
    }
}
