/*
 * Holds payment numbers, channel and a nested id and payInfo pair; both view fields are typed
 * Any?, so callers must cast.
 */
package com.welrotix.photoutil.ui.topup.bean

data class PayBean(
    var extendedParameters: ExtendedParameters?,
    var flowNo: String?,
    var payChannel: String?,
    var payNo: String?,
    var viewAtrributes: Any?,
    var viewUrl: Any?
) {
    data class ExtendedParameters(
        var id: String?,
        var payInfo: String?
    )
}
