/*
 * Shows one image full screen from an address passed in the fragment arguments. Glide loads it
 * into a zoomable PhotoView, and a tap on the image closes the screen.
 */
package com.welrotix.photoutil.ui.photo

import android.view.View
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.OnViewTapListener
import com.github.chrisbanes.photoview.PhotoView
import com.welrotix.photoutil.R
import com.zh.mvvmcore.StatusBarMode
import com.zh.mvvmcore.base.BaseFragment

/**
 * 功能：大图预览
 */
class PhotoViewForApp : BaseFragment() {


    companion object{
        val IMG_ADDR = "IMG_ADDR"
    }

    /**
     * Callers put the address under IMG_ADDR; if there are no arguments or no key, this becomes
     * null.
     */
    var imageAddress:String? = ""

    override fun initView() {
        imageAddress = arguments?.getString(PhotoViewForApp.IMG_ADDR)

        // The same loading drawable is shown while fetching and also if the load fails.
        Glide.with(this)
            .load(imageAddress)
            .placeholder(R.drawable.loading)
            .error(R.drawable.loading)
            .into(requireView().findViewById<PhotoView>(R.id.photoView))

        requireView().findViewById<PhotoView>(R.id.photoView).setOnViewTapListener(object : OnViewTapListener{
            override fun onViewTap(view: View?, x: Float, y: Float) {
               pop()
            }
        })
    }

    override fun initData() {}

    override fun onSupportVisible() {
        super.onSupportVisible()
       // Uses true, unlike the crop screen, and is reapplied on every return to this fragment.
       StatusBarMode(requireActivity(), true)
    }

    override fun layoutId() = R.layout.photo_view_for_app
}
