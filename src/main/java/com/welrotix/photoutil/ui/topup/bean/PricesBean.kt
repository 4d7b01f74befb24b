/*
 * Extends ArrayList of price items, so the whole price list is usable directly as a List; each
 * item field is nullable.
 */
package com.welrotix.photoutil.ui.topup.bean

class PricesBean : ArrayList<PricesBean.PricesBeanItem>() {
    data class PricesBeanItem(
        var gold: Int?,
        var id: Int?,
        var iosId: String?,
        var limitCount: Int?,
        var money: String?,
        var name: String?,
        var original: String?,
        var type: Int?
    )
}
