package com.zh.mvvmcore

/**
 * The envelope every API call returns; gson fills it from the server's JSON.
 */
data class ApiResponse<T>(val data: T?, val code: Int, val message: String, val success: Boolean)
