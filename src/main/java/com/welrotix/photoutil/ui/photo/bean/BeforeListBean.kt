/*
 * Carries one page of a paged list of photo records, plus its paging counts.
 */
package com.welrotix.photoutil.ui.photo.bean

data class BeforeListBean(
    var list: List<item>?,
    var pageCount: Int?,
    var pageIndex: Int?,
    var pageSize: Int?,
    var total: Int?
) {
    /**
     * One photo record; any of its fields may be null.
     */
    data class item(
        var id: Int?,
        var processTime: String?,
        var processUrl: String?,
        var sourceUrl: String?,
        var type: Int?,
        var userId: Int?
    )
}
