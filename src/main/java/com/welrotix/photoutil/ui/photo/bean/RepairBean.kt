package com.welrotix.photoutil.ui.photo.bean

/**
 * 照片修复返回 bean
 */
data class RepairBean(
        var processUrl: String?,
        var sourceUrl: String?,
)
