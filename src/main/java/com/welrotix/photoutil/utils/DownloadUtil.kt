/*
 * Downloads a URL to a file on OkHttp's background thread and reports progress, success or failure
 * to a listener, posting every callback through the given activity's UI thread. Callers take the
 * shared instance from get(), so its one OkHttpClient runs every download and cancel() stops them
 * all together. Each download call replaces the stored activity. If the activity is null, the
 * listener is never called, because every notification goes through activity?.runOnUiThread.
 */
package com.welrotix.photoutil.utils

import android.app.Activity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class DownloadUtil private constructor() {
    private val okHttpClient = OkHttpClient()

    private val TAG = "下载页面"

    companion object {
        /**
         * Created on the first get() call and reused by every later one.
         */
        private var downloadUtil: DownloadUtil? = null
        fun get(): DownloadUtil {
            if (downloadUtil == null) downloadUtil = DownloadUtil()
            return downloadUtil!!
        }
    }

    private var activity: Activity? = null

    fun download(
        activity: Activity?,
        url: String,
        fileName: String,
        filePath: String,
        listener: OnDownloadListener
    ) {
        // Overwritten on each call, so it holds only the most recent caller's activity.
        this@DownloadUtil.activity = activity
        val request: Request = Request.Builder().url(url).build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    listener.onDownloadFailed()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                var file: File
                var inputStream: InputStream? = null
                var len = 0
                var fos: FileOutputStream? = null
                val buf = ByteArray(2048)
                var sum = 0L
                try {
                    // An error status such as 404 is a failed download, not a file to save.
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                    inputStream = response.body()?.byteStream()
                    // The !! throws when there is no body, and the catch below reports that as a
                    // failure.
                    val total = response.body()!!.contentLength()
                    file = File("$filePath/$fileName")
                    fos = FileOutputStream(file)
                    // Each pass reads up to 2048 bytes, and len holds the count actually read; -1
                    // marks the end of the body.
                    while (inputStream!!.read(buf).also { len = it } != -1) {
                        fos.write(buf, 0, len)
                        sum += len
                        // Example: after 1024 of 4096 bytes, 1024 / 4096 * 100 gives 25.
                        val progress = (sum * 1.0f / total * 100).toInt()
                        // 下载中
                        activity?.runOnUiThread {
                            listener.onDownloading(progress)
                        }
                    }
                    fos.flush()
                    // 下载完成

                    activity?.runOnUiThread {
                        listener.onDownloadSuccess(file.absolutePath)
                    }
                } catch (e: Exception) {
                    activity?.runOnUiThread {
                        listener.onDownloadFailed()
                    }
                } finally {
                    // Each stream is closed in its own try so that an error closing one still lets
                    // the other close; close errors are ignored.
                    try {
                        inputStream?.close()
                    } catch (e: IOException) {
                    }
                    try {
                        fos?.close()
                    } catch (e: IOException) {
                    }
                }
            }
        })
    }

    fun cancel() {
        // This cancels every queued and running call on the shared client, not just the latest
        // download.
        okHttpClient.dispatcher().cancelAll()
    }

    interface OnDownloadListener {
        /**
         * 下载成功
         */
        fun onDownloadSuccess(path: String)

        /**
         * @param progress
         * 下载进度
         */
        fun onDownloading(progress: Int)

        /**
         * 下载失败
         */
        fun onDownloadFailed()
    }

}
