/*
 * Keeps the login token, the user info as JSON and an acceptance flag in the default MMKV store.
 * Login state depends only on whether a non-empty token is stored.
 */
package com.welrotix.photoutil.utils

import com.google.gson.Gson
import com.welrotix.photoutil.ui.login.bean.UserInfoBean
import com.tencent.mmkv.MMKV

class UserHelper {
    companion object {

        private val INFO = "INFO"
        private val TOKEN = "TOKEN"
        private val IS_ACCEPT = "IS_ACCEPT"


        fun isLogin(): Boolean {
            val string = MMKV.defaultMMKV().decodeString(TOKEN, null)
            // A stored empty string counts as logged out, the same as a missing token.
            if (string.isNullOrEmpty()) return false
            return true
        }

        fun token(): String {
            // Returns an empty string when no token is stored.
            return MMKV.defaultMMKV().decodeString(TOKEN, "")
        }

        fun setToken(token: String?): Boolean {
            return MMKV.defaultMMKV().encode(TOKEN, token)
        }

        fun info(): UserInfoBean? {
            val string = MMKV.defaultMMKV().decodeString(INFO, null)
            if (string != null)
                return Gson().fromJson(string, UserInfoBean::class.java)
            else return null
        }

        fun setInfo(userInfoBean: UserInfoBean?) {
            // Gson writes a null bean as the text "null", and info() then parses that back to
            // null.
            MMKV.defaultMMKV().encode(INFO, Gson().toJson(userInfoBean))
        }

        fun getIsAccept(): Boolean {
            // Returns true when the flag has never been stored.
            return MMKV.defaultMMKV().decodeBool(IS_ACCEPT, true)
        }

        fun setIsAccept(isAccept: Boolean) {
            MMKV.defaultMMKV().encode(IS_ACCEPT, isAccept)
        }

        /**
         * Removes only the info and the token, so isLogin() then returns false while the
         * acceptance flag stays as it was.
         */
        fun rmInfo() {
            MMKV.defaultMMKV().remove(INFO)
            MMKV.defaultMMKV().remove(TOKEN)
        }

    }
}
