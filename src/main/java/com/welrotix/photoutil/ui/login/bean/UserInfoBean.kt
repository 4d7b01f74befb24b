/*
 * Holds one user record. Every field is nullable, so any value may be missing and readers must
 * check each one before use.
 */
package com.welrotix.photoutil.ui.login.bean

data class UserInfoBean(
    var alsoCount: Int?,
    var gold: Int?,
    var headimgurl: String?,
    var id: Int?,
    var newRegister: Boolean?,
    var nickname: String?,
    var onceGold: Int?,
    var phone: String?,
    var processCount: Int?,
    var sex: Int?,
    var signInCount: Int?,
    var signinGoldList: List<Int>?,
    var todayIsSignIn: Boolean?,
    var token: String?
)
