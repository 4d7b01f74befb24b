/*
 * Wraps three network calls for the top-up screen: loading price packages, placing a payment order
 * and querying status, each run through BaseViewModel's safeApiCall so callers get an ApiResponse.
 * It also holds screen state that callers set and read: the chosen package and a finish flag.
 */
package com.welrotix.photoutil.ui.topup

import com.welrotix.photoutil.network.ApiStore
import com.welrotix.photoutil.network.MapToRespBody
import com.welrotix.photoutil.ui.topup.bean.PayBean
import com.welrotix.photoutil.ui.topup.bean.PricesBean
import com.zh.mvvmcore.ApiResponse
import com.zh.mvvmcore.base.BaseViewModel
import java.util.HashMap

class TopUpViewModel : BaseViewModel() {
    suspend fun getPrices(): ApiResponse<PricesBean> {
        return safeApiCall { ApiStore.get().getPrices(MapToRespBody.get()) }
    }
    /**
     * payChannel and tradeType default to 4 and 3; because pricesId follows a defaulted parameter,
     * callers must pass it by name unless they give all three.
     */
    suspend fun payMoney(payChannel:Int = 4,pricesId: Int, tradeType: Int = 3): ApiResponse<PayBean> {
        val map = HashMap<String, Any>()
        map.put("payChannel",payChannel)
        map.put("pricesId",pricesId)
        map.put("tradeType",tradeType)
        return safeApiCall { ApiStore.get().payMoney(MapToRespBody.get(map)) }
    }

    var isTopUpFinish = false
    suspend fun getStatus(): ApiResponse<String> {
        return safeApiCall { ApiStore.get().getStatus(MapToRespBody.get()) }
    }
    var curPrices: PricesBean.PricesBeanItem? = null

}
