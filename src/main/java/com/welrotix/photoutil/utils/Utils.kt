/*
 * Groups stateless bitmap, file, intent and string helpers in a companion object. The image
 * helpers take a Uri, File, resource or Bitmap and reshape it with Bitmap.createBitmap or a
 * sampled decode. They then compress the result as PNG or JPEG into the app cache or the shared
 * MediaStore. Several cache writers build file names from App.instance.cacheDir and a millisecond
 * timestamp. Most failures are caught and printed, then reported as null, false or an empty string
 * instead of being thrown.
 */
package com.welrotix.photoutil.utils

import android.app.Activity
import android.app.AppOpsManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log

import androidx.core.content.FileProvider

import com.welrotix.photoutil.App

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.regex.Pattern

import org.apache.commons.codec.binary.Base64
import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils

/**
 * Holds no instance state; its only content is the companion object, so callers use Utils.name()
 * without constructing it.
 */
class Utils{
    companion object {
        /**
         * 绘制到白底返回
         */
        fun drawableBitmapOnWhiteBg(context: Context, bitmap: Bitmap): Bitmap {
            // The result is always 100 by 100 pixels, whatever the source size. The source is
            // drawn at its top-left corner, so a larger bitmap is clipped and a smaller one leaves
            // white margins. Transparent source pixels show the white fill.
            val newbmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
            val cvs = Canvas(newbmp)
            cvs.drawColor(Color.WHITE)
            cvs.drawBitmap(bitmap, 0F, 0F, Paint())
            return newbmp
        }

        /**
         * 图像处理
         */
        fun drawableBitmapOnSize(bitmap: Bitmap?, width_height: Int): Bitmap? {
            if (bitmap == null) {
                return null
            }
            var width = bitmap.width
            val height = bitmap.height
            if (width > height) {
                width = height
            }

            // When the shorter side is already no larger than width_height, the original bitmap is
            // returned uncropped and unscaled.
            return if (width > width_height) {
                // Works from the shorter side, with the same offset on both axes: for 800x600 and
                // width_height 200, width becomes 600 and offset is (600-200)/2 = 200, so the
                // 200x200 crop starts at (200, 200).
                val offset = (width - width_height) / 2
                Bitmap.createBitmap(bitmap, offset, offset, width_height, width_height)
            } else
                bitmap
        }

        fun getimage(bitmap: Bitmap, width_height: Int, listener: (Bitmap) -> Unit) {
            // Runs on a new thread, so listener is called from that background thread in both
            // branches; UI work inside it must be posted back to the main thread.
            Thread(Runnable {
                // Compares the summed sides: for width_height 300, a 400x150 bitmap (sum 550,
                // below 600) is passed through unchanged.
                if (bitmap.width + bitmap.height < width_height + width_height) {
                    ZLog("不满足压缩条件 跳过 宽：${bitmap.width}高：${bitmap.height}")
                    listener.invoke(bitmap)
                    return@Runnable
                }
                val newOpts = BitmapFactory.Options()
                // For 1000x800 and width_height 300: 1800 / 600 + 1 = 4, so the decode keeps about
                // one pixel in four per axis. At a sum of exactly 600 the +1 still gives 2.
                // BitmapFactory rounds inSampleSize down to a power of two, so 3 acts as 2.
                newOpts.inSampleSize = (bitmap.width + bitmap.height) / (width_height + width_height) + 1

                // The bitmap is first encoded to lossless PNG bytes so that BitmapFactory can
                // decode it again with the sample size.
                val isBm = ByteArrayInputStream(
                    bitmapToBytes(
                        bitmap
                    )
                ) //把ByteArrayInputStream数据生成图片

                var newBitmap = BitmapFactory.decodeStream(isBm, null, newOpts)

                isBm.reset() //关闭资源

                isBm.close()
                listener.invoke(newBitmap)
            }).start()
        }

        /**
         * Returns true only when the op check gives MODE_ALLOWED; any other mode, a null service
         * or any exception gives false.
         */
        fun getAppOps(context: Context, packageName: String = context.packageName): Boolean {
            try {
                val service: Any? = context.getSystemService(Context.APP_OPS_SERVICE)
                if (service != null) {
                    // checkOp(op, uid, package) is looked up on AppOpsManager by reflection; if it
                    // is missing, the exception is caught and the result is false.
                    val checkOp = service.javaClass.getMethod(
                        "checkOp",
                        Int::class.java,
                        Int::class.java,
                        String::class.java
                    )
                    if (checkOp != null) {
                        // op 24: 悬浮窗权限
                        val result = checkOp.invoke(
                            service,
                            24, Binder.getCallingUid(), packageName
                        ) as Int
                        return result == AppOpsManager.MODE_ALLOWED
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        fun bitmapToBytes(bitmap: Bitmap?): ByteArray? {
            // A null bitmap gives null; PNG is lossless, so the quality of 100 is ignored and the
            // bytes carry every pixel.
            if (bitmap == null)
                return null
            var os = ByteArrayOutputStream()
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, os)
            return os.toByteArray()
        }

        fun checkApkExist(context: Context, packageName: String?): Boolean {
            if (packageName == null || "" == packageName) return false
            return try {
                // GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept. Only
                // NameNotFoundException is caught, so other exceptions reach the caller.
                context.packageManager
                    .getApplicationInfo(
                        packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES
                    )
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        fun isEmail(string: String?): Boolean {
            string ?: return false
            val strPattern = "^([a-z0-9A-Z]+[-\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"
            val p = Pattern.compile(strPattern)
            val m = p.matcher(string)
            return m.matches()
        }

        fun startMarket(activity: Activity, listener: (Boolean) -> Unit) {
            val uri = Uri.parse("market://details?id=" + activity.packageName)
            try {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
                listener.invoke(true)
            } catch (e: Exception) {
                e.printStackTrace()
                listener.invoke(false)
            }

        }

        fun getDeviceId(context: Context = App.instance): String {
            val id: String? = Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // Null and empty lookups both collapse to an empty string, so callers never get null.
            return if (id.isNullOrEmpty()) {
                ""
            } else {
                id
            }
        }

        /**
         * Returns true when some activity was started. On Android O and later without install
         * permission, that activity is the unknown-sources settings screen: nothing is installed
         * and the call must be repeated after the user grants access. Any exception, including a
         * null path or an authority no FileProvider serves, gives false.
         */
        fun installApk(context: Context, path: String?): Boolean {
            return try {
                val install = Intent(Intent.ACTION_VIEW)
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val file = File(path)
                var uri: Uri? = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    uri = FileProvider.getUriForFile(
                        context,
                        context.packageName + ".fileProvider",
                        file
                    )
                    install.setDataAndType(uri, "application/vnd.android.package-archive")
                    //是否有安装位置来源的权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val pms: PackageManager = context.packageManager
                        val isGranted: Boolean = pms.canRequestPackageInstalls()
                        if (!isGranted) {
                            val settingsIntent =
                                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(settingsIntent)
                            return true
                        }
                    }
                } else {
                    install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                }
                context.startActivity(install)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }

        }

        /**
         * Crops a square of side min(width, height) anchored at the top-left corner: a 1200x900
         * image keeps its left 900x900. A failed decode makes bitmap!! throw, which is caught and
         * gives null; a failed compress also gives null.
         */
        fun corpImg(uri: Uri, quality: Int): File? {
            try {
                val inputStream = App.instance.contentResolver.openInputStream(uri)
                if (inputStream != null) {
                    var bitmap = BitmapFactory.decodeStream(inputStream)
                    inputStream.close()
                    val newBitmap =
                        Bitmap.createBitmap(
                            bitmap!!,
                            0,
                            0,
                            if (bitmap.width < bitmap.height) bitmap.width else bitmap.height,
                            if (bitmap.width < bitmap.height) bitmap.width else bitmap.height
                        )
                    if (newBitmap != null) {
                        // The name ends in .png but the content is JPEG at the given quality (0–100);
                        // millisecond timestamps can collide on fast repeat calls.
                        val fileName = App.instance.cacheDir.absolutePath  + "/" + System.currentTimeMillis() + "zoomImg.png"
                        val outputStream = FileOutputStream(fileName)
                        val compressed = newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
                        outputStream.flush()
                        outputStream.close()
                        if (compressed) return File(fileName)
                    }
                }
                return null
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Keeps the decoded dimensions and only re-encodes as JPEG at quality 20. It uses the same
         * timestamped name pattern as corpImg, so the two share one cache namespace. A missing
         * stream, a failed decode or compress, or any exception gives null.
         */
        fun zoomImg(uri: Uri): File? {
            try {
                val inputStream = App.instance.contentResolver.openInputStream(uri)
                if (inputStream != null) {
                    var bitmap = BitmapFactory.decodeStream(inputStream)
                    inputStream.close()
                    if (bitmap != null) {
                        val fileName = App.instance.cacheDir.absolutePath  + "/" + System.currentTimeMillis() + "zoomImg.png"
                        val outputStream = FileOutputStream(fileName)

                        val compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 20, outputStream) //压缩成JPEG，质量为20
                        outputStream.flush()
                        outputStream.close()
                        if (compressed) {
                            return File(fileName)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Inserts an image row carrying only a MIME type into shared MediaStore first. It then
         * decodes the file and writes it into that row as JPEG at quality 100, so any source
         * format is re-encoded as JPEG. A null insert result or a failed decode throws inside the
         * try and returns false.
         */
        fun savePhoto(context: Context, file: File): Boolean {
            val resolver = context.contentResolver
            val contentValues = ContentValues()
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            var uri = resolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
            )
            try {
                val inputStream = FileInputStream(file)
                val bm = BitmapFactory.decodeStream(inputStream)
                //uri有可能为null，因此强制同步转成不为null的类型
                val outputStream = resolver.openOutputStream(uri!!)
                bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                outputStream?.close()
                inputStream.close()
                Log.d("GsonUtils", "outputStream=")
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("GsonUtils", "Exception=$e")
                return false
            }
        }
        fun openWeb(context : Context,url : String ?){
            // Nothing is caught here: when no app handles the Uri, ActivityNotFoundException
            // reaches the caller.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        fun px2dip(context: Context, pxValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 before toInt rounds positive values to nearest: at density 2.75, 100 px
            // gives 36.36 + 0.5, so 36. For negatives toInt truncates toward zero, so -1.2 + 0.5
            // gives 0.
            return (pxValue / scale + 0.5f).toInt()
        }

        fun dip2px(context: Context, dpValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            // At density 2.75, 100 dp gives 275 + 0.5, so 275, and 1.5 dp gives 4.125 + 0.5, so 4.
            return (dpValue * scale + 0.5f).toInt()
        }

        fun strBase64(string: String): String {
            // Encodes the UTF-8 bytes as standard, unchunked Base64 with padding, so "hi" becomes
            // "aGk=".
            return String(Base64.encodeBase64(string.toByteArray()))
        }

        fun Md5ToHex(string: String): String {
            // MD5 gives 16 bytes, which encodeHex turns into 32 lowercase hex characters.
            val hex = Hex.encodeHex(DigestUtils.md5(string.toByteArray()))//转成16进制
            return String(hex)
        }

        private fun getRandom(count: Int): Int {
            // Returns 0 until count, each value equally likely.
            return (Math.random() * count).toInt()
        }
        /**
         * 36 characters, the 26 uppercase letters and ten digits, so each position in
         * getRandomString has 36 choices.
         */
        private val randomChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890"

        fun getRandomString(length: Int): String {
            // A zero or negative length gives an empty range and so an empty string. Each
            // character is drawn independently with Math.random, so repeats within and across
            // results are possible.
            val builder = StringBuffer()
            for (i in 0 until length) {
                builder.append(randomChars[getRandom(randomChars.length)])
            }
            return builder.toString()

        }

        /**
         * Decodes the resource and writes it as PNG under cacheDir/defaultGoodInfo, named by the
         * current millisecond; PNG ignores the quality of 50. The directory is created on first
         * use. Exceptions are printed and the same File is still returned, so it may be absent or
         * incomplete.
         */
        fun drawableToFile(context: Context, drawableId: Int): File {
            val bitmap = BitmapFactory.decodeResource(context.resources, drawableId)
            val rootPath = context.cacheDir.absolutePath
            val filePath = "$rootPath/defaultGoodInfo"
            val dir = File(filePath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val file = File(filePath + "/" + System.currentTimeMillis() + ".png")
            try {
                file.createNewFile()
                val fileOutputStream = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, fileOutputStream)
                fileOutputStream.flush()
                fileOutputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return file
        }
    }
}
