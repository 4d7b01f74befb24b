/*
 * Resolves an image address to a local file through Glide's asFile pipeline and passes the outcome
 * to one of two callbacks. The request is submitted without a view target, so only the listener
 * reports the result.
 */
package com.welrotix.photoutil.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File

class GlideHelper {

    companion object {
        fun downloadImage(
            context: Context,
            imageAddress: String?,
            success: (File) -> Unit,
            error: () -> Unit
        ) {
            Glide.with(context)
                .asFile()
                .load(imageAddress)
                .addListener(object : RequestListener<File> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<File>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        error()
                        // Returning true marks the failure as handled, so Glide does not pass it
                        // on to the target.
                        return true
                    }

                    override fun onResourceReady(
                        resource: File?,
                        model: Any?,
                        target: Target<File>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // A ready event that carries no file is treated as an error.
                        if (resource == null)
                            error()
                        else
                            success(resource)
                        return true
                    }

                })
                .submit()
        }
    }
}
