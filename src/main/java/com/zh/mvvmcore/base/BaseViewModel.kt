/*
 * BaseViewModel runs API calls and reports each one through the shared requestStatus LiveData,
 * first as loading and then as success or failure, which BaseVMFragment observes to show its
 * loading, success or error views. safeApiCall turns thrown network errors into failed ApiResponse
 * values, so observers always get a final status. launchOnUI starts work in viewModelScope, and
 * launchOnIO moves a block onto the IO dispatcher.
 */
package com.zh.mvvmcore.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zh.mvvmcore.ApiResponse
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseViewModel : ViewModel() {

    val requestStatus = MutableLiveData<RequestStatus>()


    suspend fun <T> safeApiCall(
        call: suspend () -> ApiResponse<T>
    ): ApiResponse<T> {
        var apiResponse: ApiResponse<T>
        // Setting value must happen on the main thread, so safeApiCall has to be called from a
        // main-thread coroutine, such as one started by launchOnUI.
        requestStatus.value = RequestStatus(true, false, "", -1)
        try {
            apiResponse = call.invoke()
        } catch (e: Exception) {
            // A cancelled coroutine stops here rather than reporting a failed request.
            if (e is CancellationException) throw e
            e.printStackTrace()
            // Network failures are turned into a failed response so the status below is still published
            when (e) {
                is SocketTimeoutException -> {
                    // A timeout gives code -1 and success false, so observers show this message
                    // through the error branch.
                    apiResponse = ApiResponse(
                        null,
                        -1,
                        "网络连接超时，请稍后再试",
                        false
                    )
                }
                is UnknownHostException -> {
                    apiResponse = ApiResponse(
                        null,
                        -1,
                        "网络异常，请稍后再试",
                        false
                    )
                }
                else -> {
                    // Any other exception gives code -2, which lets callers tell it apart from the
                    // -1 timeout and unknown-host cases.
                    apiResponse = ApiResponse(
                        null,
                        -2,
                        "网络异常，请稍后再试",
                        false
                    )
                }
            }
        }
        // Both branches pass on the response's message and code. A failed response with code 401
        // becomes RequestStatus(false, false, message, 401).
        if (apiResponse.success) {
            requestStatus.value =
                RequestStatus(false, true, apiResponse.message, apiResponse.code)
        } else {
            requestStatus.value =
                RequestStatus(false, false, apiResponse.message, apiResponse.code)
        }
        return apiResponse
    }


    /**
     * Exceptions thrown by block are printed and swallowed, so a failed request does not crash the
     * app.
     */
    fun launchOnUI(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Suspends until block finishes on the IO dispatcher, and the block's T result is not returned
     * to the caller.
     */
    suspend fun <T> launchOnIO(block: suspend CoroutineScope.() -> T) {
        withContext(Dispatchers.IO) { block() }
    }


    open class RequestStatus(
        var isLoading: Boolean = false,
        var status: Boolean = false,
        var msg: String = "",
        var code: Int = -1
    )
}
