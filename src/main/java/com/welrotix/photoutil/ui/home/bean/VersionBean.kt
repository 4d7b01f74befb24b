/*
 * Mutable record of one app version and its upgrade details; every field may be null.
 */
package com.welrotix.photoutil.ui.home.bean

data class VersionBean(
    var appKey: String?,
    var code: Int?,
    var downloadUrl: String?,
    var id: Int?,
    var mandatoryUpgrade: Int?,
    var upgradeDesc: String?,
    var versionNo: String?
)
