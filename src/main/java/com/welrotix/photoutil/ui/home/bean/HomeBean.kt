/*
 * Groups banner and hot case lists plus a recharge image string into nested mutable data classes,
 * with each hot case holding at most one Process.
 */
package com.welrotix.photoutil.ui.home.bean

data class HomeBean(
    var bannerList: List<Banner>?,
    var hotCaseList: List<HotCase>?,
    var rechargeImage: String?
) {
    data class Banner(
        var desc: String?,
        var id: Int?,
        var image: String?,
        var sort: Int?,
        var url: String?
    )

    /**
     * Every property here is nullable, so any reader must handle missing counts, flags or process.
     */
    data class HotCase(
        var comment: Int?,
        var desc: String?,
        var headimgurl: String?,
        var id: Int?,
        var nickname: String?,
        var praise: Int?,
        var process: Process?,
        var isPraise: Boolean?
    ) {
        data class Process(
            var id: Int?,
            var processTime: String?,
            var processUrl: String?,
            var sourceUrl: String?,
            var type: Int?,
            var userId: Int?
        )
    }
}
