/*
 * Shows the user the gold a photo repair will cost and their current balance, then runs the repair
 * when they confirm. On confirm, the app asks the server for an upload token and uploads the
 * cropped bitmap with the upload manager. It then asks the server to repair the uploaded key and
 * downloads the processed image. Finally it replaces this screen with RepairSuccess. Input comes
 * from, and results go to, view models scoped to the activity, so screens before and after this
 * one share the same state.
 */
package com.welrotix.photoutil.ui.photo

import android.graphics.Bitmap
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.welrotix.photoutil.R
import com.welrotix.photoutil.network.ApiStore
import com.welrotix.photoutil.network.MapToRespBody
import com.welrotix.photoutil.ui.home.HomeViewModel
import com.welrotix.photoutil.utils.GlideHelper
import com.welrotix.photoutil.utils.Utils
import com.qiniu.android.storage.UpCompletionHandler
import com.welrotix.photoutil.App
import com.umeng.analytics.MobclickAgent
import com.zh.mvvmcore.StatusBarMode
import com.zh.mvvmcore.base.BaseFragment
import kotlinx.coroutines.launch
import org.json.JSONArray

class EnterRepair : BaseFragment() {
    /**
     * Shared with the activity: supplies the user's gold figures and is asked to reload user info
     * after a successful repair.
     */
    val homeViewModel: HomeViewModel by activityViewModels()
    /**
     * Shared with the activity: supplies repairType and cropBitmap, and receives repairBean and
     * processFile for the next screen.
     */
    val repairViewModel: RepairViewModel by activityViewModels()

    override fun onSupportVisible() {
        super.onSupportVisible()
        StatusBarMode(requireActivity(), true)
    }

    override fun layoutId(): Int {
        return R.layout.enter_repair
    }

    override fun initData() {

    }

    override fun initView() {
        // Sets the cost label from the repair mode; REPAIR_NORMAL and REPAIR_AI show onceGold from
        // user info.
        if (repairViewModel.repairType != null) {
            when (repairViewModel.repairType) {
                RepairViewModel.RepairType.REPAIR_NORMAL -> {
                    requireView().findViewById<TextView>(R.id.tvConsumeGold).text =
                        homeViewModel.userInfo.value?.onceGold.toString()
                }
                RepairViewModel.RepairType.REPAIR_COLOR -> {
                    // The colour mode always shows a cost of 0, whatever the user info holds.
                    requireView().findViewById<TextView>(R.id.tvConsumeGold).text = "0"
                }
                RepairViewModel.RepairType.REPAIR_AI -> {
                    requireView().findViewById<TextView>(R.id.tvConsumeGold).text =
                        homeViewModel.userInfo.value?.onceGold.toString()
                }
                null -> {}
            }
        }
        requireView().findViewById<TextView>(R.id.tvMyGold).text =
            homeViewModel.userInfo.value?.gold.toString()
        requireView().findViewById<Button>(R.id.btnOk).setOnClickListener {
            // Without a cropped bitmap there is nothing to upload, so the flow stops here with an
            // error toast.
            if (repairViewModel.cropBitmap.value == null) {
                show("修复失败!")
                return@setOnClickListener
            }
            repair(repairViewModel.cropBitmap.value!!)
        }
        // Bound to the view lifecycle, so the preview reloads each time a new crop is posted while
        // the view exists.
        repairViewModel.cropBitmap.observe(viewLifecycleOwner) {
            Glide.with(this)
                .load(it).into(requireView().findViewById<AppCompatImageView>(R.id.ivImg))
        }
    }

    private fun repair(bitmap: Bitmap) {
        // Type code sent to the server for each repair mode
        var typeCode = "0"
        if (repairViewModel.repairType != null) {
            when (repairViewModel.repairType) {
                RepairViewModel.RepairType.REPAIR_NORMAL -> {
                    typeCode = "3"
                }
                RepairViewModel.RepairType.REPAIR_COLOR -> {
                    typeCode = "2"
                }
                RepairViewModel.RepairType.REPAIR_AI -> {
                    typeCode = "1"
                }
                null -> {}
            }
        }
        // Launched in the fragment's lifecycleScope, so the coroutine is cancelled when the
        // fragment is destroyed.
        lifecycleScope.launch {
            try {
                var uploadedKey = ""
                var map = HashMap<String, Any>()
                var extensions = JSONArray()
                // The token request names a single png extension and a request type of "1",
                // unrelated to typeCode.
                extensions.put("png")
                map["extensions"] = extensions
                map["type"] = "1"
                loadingDialog.show("处理中")
                var response = safeApiCall {
                    ApiStore.get().uploadToken(MapToRespBody.get(map))
                }
                if (response.success) {
                    var uploadManager = App.uploadManager
                    var imageBytes =
                        Utils.bitmapToBytes(bitmap)
                    // Dismisses the loading dialog before returning, so it does not stay on
                    // screen.
                    if (imageBytes == null) {
                        show("byteArray is null!")
                        loadingDialog.dismiss()
                        return@launch
                    }
                    // Takes only the first entry of the token response; if data is null, both
                    // fileKey and token are null when passed to put.
                    var fileKey = response.data?.get(0)?.fileKey
                    var token = response.data?.get(0)?.token
                    uploadManager.put(
                        imageBytes,
                        fileKey,
                        token,
                        UpCompletionHandler { key, info, jsonObject ->
                            if (info.isOK) {
                                // Records the key from the token response, not the key argument
                                // the upload handler receives.
                                uploadedKey = response.data?.get(0)?.fileKey.toString()
                                // Posting to the view moves the follow-up work onto the UI thread;
                                // if the view is already gone, view is null and nothing runs.
                                view?.post {
                                    lifecycleScope.launch {
                                        var map = HashMap<String, Any>()
                                        map["quniuKey"] = uploadedKey
                                        map["type"] = typeCode
                                        var response = safeApiCall {
                                            ApiStore.get().repair(MapToRespBody.get(map))
                                        }
                                        // The dialog is dismissed before the result is checked, so
                                        // both branches start with no dialog showing.
                                        loadingDialog.dismiss()
                                        if (response.success) {
                                            // Stores the repair result before the download, so it
                                            // is kept even if the image download fails.
                                            repairViewModel.repairBean.value = response.data
                                            // Reloads user info so the balance reflects this
                                            // repair.
                                            homeViewModel.userInfo()
                                            loadingDialog.show("处理完成，正在加载中")
                                            GlideHelper.downloadImage(
                                                requireContext(),
                                                response.data?.processUrl,
                                                {
                                                    view?.post {
                                                        loadingDialog.dismiss()
                                                        // The downloaded file must be set before
                                                        // RepairSuccess is started; startWithPop also
                                                        // removes this screen from the stack.
                                                        repairViewModel.processFile = it
                                                        startWithPop(RepairSuccess())

                                                    }
                                                },
                                                {
                                                    view?.post {
                                                        loadingDialog.dismiss()
                                                        // On a failed download the repair has still
                                                        // succeeded on the server, so the user is told to
                                                        // look in their history.
                                                        show("网络异常，请前往历史记录查看")
                                                    }
                                                })
                                        } else {
                                            show(response.message)

                                        }
                                    }
                                }
                            } else {
                                view?.post {
                                    loadingDialog.dismiss()
                                    show("上传失败")
                                }
                            }
                        }, null
                    )
                } else {
                    loadingDialog.dismiss()
                    show(response.message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Logs an analytics event each time this screen's view is destroyed.
        MobclickAgent.onEventObject(
            requireContext(),
            "pop_enter_repair",
            hashMapOf<String,Any>("动作" to "确认修复页")
        )
    }
}
