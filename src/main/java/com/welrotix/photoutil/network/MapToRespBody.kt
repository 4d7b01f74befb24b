package com.welrotix.photoutil.network

import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Builds the JSON request body from the call's fields, plus the paging fields when given.
 */
object MapToRespBody {
    /** The app's key; the update check acts only on a VersionBean carrying it. */
    const val AppKey = "photoutil-android"

    /**
     * With `+`, a key present in both maps takes the pageMap value. With no arguments the body is
     * {}.
     */
    fun get(map: Map<out String?, Any?> = emptyMap<String, Any>(), pageMap: Map<out String?, Any?> = emptyMap<String, Any>()): RequestBody =
        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSONObject(map + pageMap).toString())
}
