/*
 * Holds one page of order records plus paging counts; every field is nullable and mutable, so
 * callers must handle null.
 */
package com.welrotix.photoutil.ui.topup.bean

data class OrdersBean(
    var list: List<item>?,
    var pageCount: Int?,
    var pageIndex: Int?,
    var pageSize: Int?,
    var total: Int?
) {
    data class item(
        var gold: Int?,
        var id: Int?,
        var money: Int?,
        var payNo: String?,
        var payTime: String?,
        var payTotal: String?
    )
}
