/*
 * Carries one page of comment items along with the page count, index, size and total; every field
 * is mutable and nullable, including the list.
 */
package com.welrotix.photoutil.ui.home.bean

data class HotCommentBean(
    var list: List<item>?,
    var pageCount: Int?,
    var pageIndex: Int?,
    var pageSize: Int?,
    var total: Int?
) {
    data class item(
        var commentHeadimgurl: String?,
        var commentNickname: String?,
        var commentTime: String?,
        var content: String?,
        var hotCaseId: Int?,
        var id: Int?,
        var praise: Int?,
        var isPraise: Boolean?
    )
}
