/*
 * Shows a version prompt whose single button moves through states. The first tap downloads
 * update.apk into the app cache, and progress is written onto the button. On success the path is
 * kept and the installer opens; on failure the button is enabled again for another try. The
 * listener callbacks change views directly, so they must arrive on the main thread.
 */
package com.welrotix.photoutil.ui.widget

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.welrotix.photoutil.utils.DownloadUtil
import com.welrotix.photoutil.utils.Utils

/**
 * New-version dialog: the button downloads the apk, showing the progress on itself, then hands it
 * to the installer. A forced update can't be dismissed.
 */
class UpdateDialog(activity: Activity, force: Boolean, downloadUrl: String) : AlertDialog(activity) {
    private val tvTitle = TextView(activity)
    private val tvDesc = TextView(activity)
    private val btnUpdate = Button(activity)
    /**
     * Set only by onDownloadSuccess and never cleared, so after one successful fetch no tap
     * downloads again.
     */
    private var apkPath: String? = null

    init {
        tvTitle.textSize = 18f
        btnUpdate.text = "立即更新"
        btnUpdate.setOnClickListener {
            // Once downloaded, a later tap installs again (the installer may first ask for the
            // install permission).
            apkPath?.let { Utils.installApk(activity, it); return@setOnClickListener }
            // Disabled while fetching, so repeated taps cannot start parallel downloads into the
            // same update.apk.
            btnUpdate.isEnabled = false
            DownloadUtil.get().download(activity, downloadUrl, "update.apk", activity.cacheDir.absolutePath,
                object : DownloadUtil.OnDownloadListener {
                    override fun onDownloadSuccess(path: String) {
                        apkPath = path
                        btnUpdate.isEnabled = true
                        btnUpdate.text = "安装"
                        Utils.installApk(activity, path)
                    }

                    override fun onDownloading(progress: Int) {
                        // Shows the number as given, e.g. 42 becomes 下载中 42%; the button stays
                        // disabled meanwhile.
                        btnUpdate.text = "下载中 $progress%"
                    }

                    override fun onDownloadFailed() {
                        btnUpdate.isEnabled = true
                        btnUpdate.text = "下载失败，点击重试"
                    }
                })
        }
        setView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(60, 50, 60, 30)
            addView(tvTitle)
            addView(tvDesc)
            addView(btnUpdate)
        })
        // When forced, back and outside taps are ignored, and nothing in this class dismisses the
        // dialog, so it stays on screen once shown.
        setCancelable(!force)
    }

    fun setTitle(string: String) {
        tvTitle.text = string
    }

    fun setDesc(string: String) {
        tvDesc.text = string
    }
}
