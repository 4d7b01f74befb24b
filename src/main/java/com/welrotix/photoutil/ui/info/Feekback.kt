/*
 * Collects feedback text with up to three pictures, uploads the pictures and then submits the text
 * with the keys of the stored files. The pane's add button asks for camera and storage permission
 * and opens the picker with request code 1. onActivityResult compresses the picked images and
 * gives their paths to the pane. The comment button checks the text length, asks the server for
 * one upload token per image, and uploads the images one by one on a plain thread. It then returns
 * to the main thread to post the feedback and leave the screen on success.
 */
package com.welrotix.photoutil.ui.info

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.welrotix.photoutil.R
import com.welrotix.photoutil.network.ApiStore
import com.welrotix.photoutil.network.MapToRespBody
import com.welrotix.photoutil.ui.widget.ImagesPaneView
import com.welrotix.photoutil.utils.MatisseHelper
import com.welrotix.photoutil.utils.Utils
import com.welrotix.photoutil.App
import com.zh.mvvmcore.ZPermission
import com.zh.mvvmcore.base.BaseFragment
import com.zhihu.matisse.Matisse
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * 反馈
 */
class Feekback : BaseFragment() {
    override fun initView() {
        // The picker limit below is computed from this cap, so changing it changes how many images
        // can be added.
        requireView().findViewById<ImagesPaneView>(R.id.ipvImages).maxcout = 3
        requireView().findViewById<ImagesPaneView>(R.id.ipvImages)
            .setAddImagesClickListener(object : ImagesPaneView.AddImagesClickListener {
                override fun OnClick(view: View?) {
                    ZPermission.get(requireActivity())?.req(
                        Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE
                    )?.listener {
                        // Request code 1 must match the check in onActivityResult, or the picked
                        // images are never added. The count asked for is the room left: with a cap
                        // of 3 and 1 image already shown, 3 - 1 = 2.
                        MatisseHelper.request(
                            this@Feekback,
                            1,
                            requireView().findViewById<ImagesPaneView>(R.id.ipvImages).maxcout - requireView().findViewById<ImagesPaneView>(
                                R.id.ipvImages
                            ).images.size
                        )
                    }
                }

            })
        val btnComment: Button = requireView().findViewById(R.id.btnComment)
        btnComment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var content = requireView().findViewById<EditText>(R.id.evContent).text.toString()
                // Text shorter than 10 characters shows a prompt and sends nothing.
                if(content.length < 10) {
                    show("再多说点哦")
                    return
                }
                lifecycleScope.launch {
                    // Created outside the try so the upload thread can fill it and the later
                    // feedback call can read it.
                    val keys = JSONArray()
                    try {
                        val params = HashMap<String?, Any?>()
                        // Holds one "png" entry per image in the pane, so three images ask the
                        // server for three tokens.
                        val extensions = JSONArray()
                        for (i in requireView().findViewById<ImagesPaneView>(R.id.ipvImages).images){
                            extensions.put("png")
                        }
                        params["extensions"] = extensions
                        params["type"] = "2"
                        loadingDialog.show()
                        val response = safeApiCall { ApiStore.get().uploadToken(MapToRespBody.get(params)) }
                        loadingDialog.dismiss()
                        if(response.success) {
                            val uploadManager = App.uploadManager
                            //在子线程中同步上传图片，完成后再提交反馈
                            Thread {
                                try {
                                    // Dialog calls are posted to the view because this code runs
                                    // off the main thread, and nothing is posted once the view is
                                    // gone.
                                    this@Feekback.view?.post{
                                        loadingDialog.show()
                                    }
                                    for(i in 0 until requireView().findViewById<ImagesPaneView>(R.id.ipvImages).images.size) {
                                        // The token and file key for image i are read from
                                        // position i of the upload-token data, so the server's
                                        // list must follow the pane's image order.
                                        val info = uploadManager.syncPut(requireView().findViewById<ImagesPaneView>(R.id.ipvImages).images[i],response.data?.get(i)?.fileKey,response.data?.get(i)?.token,null)
                                        if(info.isOK) {
                                            // Only uploads reported OK add their key, so failed
                                            // images are left out of the feedback instead of
                                            // stopping it.
                                            keys.put(response.data?.get(i)?.fileKey)
                                        }
                                    }
                                    this@Feekback.view?.post {
                                        lifecycleScope.launch{
                                            var params = HashMap<String?, Any?>()
                                            // The text is read again at send time, so edits made
                                            // during the upload are included.
                                            params["content"] = requireView().findViewById<EditText>(R.id.evContent).text.toString()
                                            params["images"] = keys
                                            val response = safeApiCall { ApiStore.get().feedback(MapToRespBody.get(params)) }
                                            loadingDialog.dismiss()
                                            if(response.success) {
                                                show("感谢您的反馈")
                                                // The screen is closed only on success; on failure
                                                // the dialog is dismissed and the user stays on the
                                                // screen.
                                                pop()
                                            }
                                        }
                                    }
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                            }.start()
                        }
                    }
                    catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            }

        })
    }

    override fun initData() {

    }

    override fun layoutId(): Int {
        return R.layout.feekback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns no data, and nothing changes.
        if (data == null) return
        if (requestCode == 1) {
            ArrayList<String>().apply {
                for(uri in Matisse.obtainResult(data)){
                    // An image that zoomImg cannot turn into a file is skipped by continue, so the
                    // list can be shorter than the selection.
                    add(Utils.zoomImg(uri)?.absolutePath?:continue)
                }
                // Setting images appends the selection to the images already in the pane.
                requireView().findViewById<ImagesPaneView>(R.id.ipvImages).images = this
            }
        }
    }
}
