/*
 * Lets the user crop a chosen photo before repair and then hands the result to the repair screen.
 * The activity-scoped RepairViewModel holds the image Uri and the repair type. startObserve sets
 * the crop frame from the type and loads the Uri. The top bar's right button crops the source with
 * size caps picked from the same type. A successful crop is rescaled by
 * Utils.drawableBitmapOnSize, posted to the shared cropBitmap, and this screen is replaced by
 * EnterRepair, which reads the bitmap from that shared model.
 */
package com.welrotix.photoutil.ui.photo

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.isseiaoki.simplecropview.CropImageView
import com.isseiaoki.simplecropview.callback.CropCallback
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.photo.RepairViewModel.RepairType.REPAIR_AI
import com.welrotix.photoutil.ui.photo.RepairViewModel.RepairType.REPAIR_COLOR
import com.welrotix.photoutil.ui.photo.RepairViewModel.RepairType.REPAIR_NORMAL
import com.welrotix.photoutil.ui.widget.TopBarView
import com.welrotix.photoutil.utils.Utils
import com.zh.mvvmcore.StatusBarMode
import com.zh.mvvmcore.base.BaseVMFragment
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 功能：照片修复前的裁剪预览界面
 */
class PhotoPreView : BaseVMFragment<PhotoViewViewModel>() {

    /**
     * Scoped to the activity, so the Uri, type and cropped bitmap are the same instance that other
     * fragments of that activity use.
     */
    val repairViewModel by activityViewModels<RepairViewModel>()

    override fun initView() {
        requireView().findViewById<TopBarView>(R.id.topbar).setTopBarLeftClickListener(object : TopBarView.TopBarLeftClickListener{
            override fun OnClick(v: View?) {
                pop()
            }
        })

        requireView().findViewById<TopBarView>(R.id.topbar).setTopBarRightClickListener(object : TopBarView.TopBarRightClickListener{
            override fun OnClick(v: View?) {
                // Each branch sets its own cap before the callback captures it, so onSuccess
                // rescales with the same height that was passed to outputMaxHeight.
                var outMaxHeight = 4000
                // A null type matches no working branch, so the button does nothing and the user
                // stays on this screen.
                when (repairViewModel.repairType) {
                    REPAIR_NORMAL->{
                        outMaxHeight = 4000
                        // Crops from the source Uri rather than the displayed preview; the width
                        // and height values cap the output size, not the crop frame.
                        requireView().findViewById<CropImageView>(R.id.cropView).crop(requireView().findViewById<CropImageView>(R.id.cropView).sourceUri)
                            .outputMaxWidth(4000) // 设置允许的最大宽度，注意不是裁剪的宽度
                            .outputMaxHeight(outMaxHeight) // 设置允许的最大高度，注意不是裁剪的高度
                            .execute(object : CropCallback{
                                override fun onError(e: Throwable?) {
                                    // On failure only a message is shown and nothing is posted, so
                                    // the user can retry from this screen.
                                    show("处理失败")
                                }
                                override fun onSuccess(cropped: Bitmap) {
                                    val dealBmp = Utils.drawableBitmapOnSize(cropped,outMaxHeight)
                                    // postValue can be called from any thread; observers get the
                                    // value on a later main-thread pass, after startWithPop has
                                    // already been issued.
                                    repairViewModel.cropBitmap.postValue(dealBmp)
                                    // Replaces this screen instead of stacking on it, so going
                                    // back from repair skips the crop preview.
                                    startWithPop(EnterRepair())
                                }
                            })
                    }

                    REPAIR_COLOR->{
                        // Colour repair caps output at 590 by 790, close to the 3:4 frame set in
                        // startObserve (590 / 790 ≈ 0.747).
                        outMaxHeight = 790
                        requireView().findViewById<CropImageView>(R.id.cropView).crop(requireView().findViewById<CropImageView>(R.id.cropView).sourceUri)
                            .outputMaxWidth(590) // 设置允许的最大宽度，注意不是裁剪的宽度
                            .outputMaxHeight(outMaxHeight) // 设置允许的最大高度，注意不是裁剪的高度
                            .execute(object : CropCallback{
                                override fun onError(e: Throwable?) {
                                    show("处理失败")
                                }

                                override fun onSuccess(cropped: Bitmap) {
                                    val dealBmp = Utils.drawableBitmapOnSize(cropped,outMaxHeight)
                                    repairViewModel.cropBitmap.postValue(dealBmp)
                                    startWithPop(EnterRepair())
                                }
                            })
                    }

                    REPAIR_AI->{
                        outMaxHeight = 4000
                        requireView().findViewById<CropImageView>(R.id.cropView).crop(requireView().findViewById<CropImageView>(R.id.cropView).sourceUri)
                            .outputMaxWidth(4000) // 设置允许的最大宽度，注意不是裁剪的宽度
                            .outputMaxHeight(outMaxHeight) // 设置允许的最大高度，注意不是裁剪的高度
                            .execute(object : CropCallback{
                                override fun onError(e: Throwable?) {
                                    show("处理失败")
                                }
                                override fun onSuccess(cropped: Bitmap) {
                                    val dealBmp = Utils.drawableBitmapOnSize(cropped,outMaxHeight)
                                    repairViewModel.cropBitmap.postValue(dealBmp)
                                    startWithPop(EnterRepair())
                                }
                            })
                    }
                    null -> {}
                }
            }
        })
    }

    override fun startObserve() {
        repairViewModel.imageUri.observe(viewLifecycleOwner, Observer<Uri> { uri ->
            when (repairViewModel.repairType) {
                // The frame shape is chosen from repairType when a Uri arrives; changing the type
                // later without a new Uri leaves the old frame.
                REPAIR_NORMAL->requireView().findViewById<CropImageView>(R.id.cropView).cropMode = CropImageView.CropMode.FREE
                REPAIR_COLOR->requireView().findViewById<CropImageView>(R.id.cropView).cropMode = CropImageView.CropMode.RATIO_3_4
                REPAIR_AI->requireView().findViewById<CropImageView>(R.id.cropView).cropMode = CropImageView.CropMode.FREE
                null -> {}
            }
            // Runs on every Uri emission, including the current value when the view is recreated,
            // so the image reloads after returning here.
            requireView().findViewById<CropImageView>(R.id.cropView).setImageURI(uri)
        })
    }

    override fun initData() {
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reapplied each time the fragment becomes visible, so the status bar mode is restored
        // after another screen changed it.
        StatusBarMode(requireActivity(), false)
    }

    override fun layoutId(): Int = R.layout.photo_preview

    /**
     * Koin supplies this fragment's own view model, separate from the activity-shared
     * repairViewModel.
     */
    override fun initVM(): PhotoViewViewModel = getViewModel()
}
