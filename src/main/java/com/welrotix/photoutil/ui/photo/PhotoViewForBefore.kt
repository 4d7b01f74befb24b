/*
 * A fragment that shows the processed image of the item selected in BeforePhotoViewModel, and
 * offers save and delete actions. Saving downloads the image with GlideHelper. It then requests
 * storage permissions before Utils.savePhoto writes the file. Deleting asks for confirmation in a
 * TipsDialog and sends the item id to deleteProcess. On success it sets isRemove, refreshes user
 * info through homeViewModel and pops itself. selectItem is read when the view is set up and again
 * at each click.
 */
package com.welrotix.photoutil.ui.photo

import android.Manifest
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.welrotix.photoutil.R
import com.welrotix.photoutil.network.ApiStore
import com.welrotix.photoutil.network.MapToRespBody
import com.welrotix.photoutil.ui.home.HomeViewModel
import com.welrotix.photoutil.ui.widget.TipsDialog
import com.welrotix.photoutil.utils.GlideHelper
import com.welrotix.photoutil.utils.Utils
import com.zh.mvvmcore.StatusBarMode
import com.zh.mvvmcore.ZPermission
import com.zh.mvvmcore.base.BaseFragment
import kotlinx.coroutines.launch
import java.io.File

class PhotoViewForBefore: BaseFragment() {

    /**
     * Both view models are scoped to the activity, so other fragments in the same activity share
     * these instances.
     */
    val beforePhotoViewModel:BeforePhotoViewModel by activityViewModels()
    val homeViewModel:HomeViewModel by activityViewModels()
    override fun onSupportVisible() {
        super.onSupportVisible()
        StatusBarMode(requireActivity(), true)
    }

    override fun initView() {
        // If the selection or its processUrl is null, Glide shows the error drawable, which is the
        // same image as the placeholder.
        Glide.with(this).load(beforePhotoViewModel.selectItem.value?.processUrl)
            .placeholder(R.drawable.loading)
            .error(R.drawable.loading)
            .into(requireView().findViewById<AppCompatImageView>(R.id.photoView))

        requireView().findViewById<LinearLayout>(R.id.btnSave).setOnClickListener {
            loadingDialog.show("保存中")
            GlideHelper.downloadImage(requireContext(), beforePhotoViewModel.selectItem.value?.processUrl,
                {
                    // The download callbacks are posted to the view, so the dialog and the save
                    // run on the main thread; if the view is gone, view is null and nothing runs.
                    view?.post {
                        loadingDialog.dismiss()
                        // The result toast shows once permission is granted and the save has run.
                        savePhoto(it)
                    }

                },
                {
                    view?.post {
                        loadingDialog.dismiss()
                        show("保存失败")
                    }

                }
            )
        }

        requireView().findViewById<LinearLayout>(R.id.btnDel).setOnClickListener {
            val dialog = TipsDialog(requireContext())
            dialog.show()
            dialog.setTitle("删除照片")
            dialog.setTipsContent("确定删除图片吗？")
            dialog.setLeftClickListener {
                false
            }
            dialog.setRightClickListener {
                lifecycleScope.launch {
                    val params = hashMapOf<String,String>()
                    // A null selection makes the id the literal string "null".
                    params["id"] =  beforePhotoViewModel.selectItem.value?.id.toString()
                    loadingDialog.show("删除中")
                    val response = safeApiCall {
                        ApiStore.get().deleteProcess(MapToRespBody.get(params))
                    }
                    // The loading dialog is dismissed before checking the result, so it closes on
                    // both success and failure.
                    loadingDialog.dismiss()
                    if (response.success) {
                        // The removal flag and the user refresh are set before pop, so the shared
                        // view models are updated when this fragment leaves.
                        beforePhotoViewModel.isRemove.value = true
                        homeViewModel.userInfo()
                        pop()
                        show("删除成功")

                    }else {
                        show(response.message)
                    }

                }
                false
            }
        }

    }

    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.photo_view_for_before
    }

    private fun savePhoto(file: File){
        // The save and its toast run only inside the permission listener; if get returns null, the
        // whole chain is skipped.
        ZPermission.get(requireActivity())
            ?.req(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ?.listener {
                show(if (Utils.savePhoto(requireContext(),file)) "保存成功" else "保存失败")
            }
    }

}
