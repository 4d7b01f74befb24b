/*
 * Shows the result of a photo repair and lets the user save, share or start another repair. Two
 * activity-scoped view models carry the state: RepairViewModel supplies the cropped original, the
 * processed file and the download URL, and later receives the next picked image, while
 * HomeViewModel supplies the gold balance. After the view is set up, initData loads both images,
 * downloads the processed image and saves it to the gallery. WeChat share results come back
 * through a static LiveData on WXEntryActivity, and QQ results come back through this class's
 * IUiListener callbacks. The next button checks login and gold, then opens an image picker whose
 * result is matched by request code 9999.
 */
package com.welrotix.photoutil.ui.photo

import android.Manifest
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.home.HomeViewModel
import com.welrotix.photoutil.ui.login.Login
import com.welrotix.photoutil.ui.topup.TopUp
import com.welrotix.photoutil.ui.widget.EnterDialog
import com.welrotix.photoutil.utils.GlideHelper
import com.welrotix.photoutil.utils.MatisseHelper
import com.welrotix.photoutil.utils.QQShareHelper
import com.welrotix.photoutil.utils.UserHelper
import com.welrotix.photoutil.utils.Utils
import com.welrotix.photoutil.utils.WxShareHelper
import com.welrotix.photoutil.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.umeng.analytics.MobclickAgent
import com.zh.mvvmcore.StatusBarMode
import com.zh.mvvmcore.ZPermission
import com.zh.mvvmcore.base.BaseFragment
import com.zhihu.matisse.Matisse
import java.io.File

/**
 * 修复成功界面
 */
class RepairSuccess : BaseFragment(),IUiListener {
    /**
     * Scoped to the activity, so it holds the same userInfo that other screens loaded; the gold
     * check in handleNext reads it.
     */
    val homeViewModel by activityViewModels<HomeViewModel>()
    /**
     * Shared with the preceding repair screens; this fragment reads its images and repairType and
     * writes imageUri for the next screen.
     */
    val repairViewModel by activityViewModels<RepairViewModel>()

    override fun layoutId(): Int {
        return R.layout.repair_success
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // This runs on every visibility change, so the status bar mode is set again when the user
        // returns from another screen.
        StatusBarMode(requireActivity(), true)
    }

    override fun initView() {
        // Pressing hides the processed image view sdvImg and releasing shows it again. Returning
        // true consumes the gesture, so the listener also receives the ACTION_UP that restores the
        // view.
        requireView().findViewById<ImageView>(R.id.ivView).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN){
                requireView().findViewById<ImageView>(R.id.sdvImg).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvViewStatus).text = "松开查看处理后"
            }else if (event.action == MotionEvent.ACTION_UP){
                requireView().findViewById<ImageView>(R.id.sdvImg).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvViewStatus).text = "长按对比处理前"
            }
            return@setOnTouchListener true
        }
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            handleNext()
        }
        requireView().findViewById<LinearLayout>(R.id.llShareWX).setOnClickListener {
            // The completion lambda is empty because the WeChat result arrives through the
            // observer set up in initData.
            WxShareHelper.shareWeb(requireContext(),
                "https://photos.example",
                "旧时光-照片修复",
                "那年的老照片还在吗，来用AI修复它们或给黑白照上色吧，别让当年随时光消散。",
                R.mipmap.ic_launcher,
                0
            ){
            }
            MobclickAgent.onEventObject(requireContext(),"share", hashMapOf<String,Any>("来源" to "修复成功微信分享"))
        }
        requireView().findViewById<LinearLayout>(R.id.llShareQQ).setOnClickListener {
            // Passing this as the listener means QQ results reach onComplete, onError or onCancel
            // once onActivityResult forwards them to Tencent.
            QQShareHelper.shareWebByQQ(requireActivity(),
                "https://photos.example",
                "旧时光-照片修复",
                "那年的老照片还在吗，来用AI修复它们或给黑白照上色吧，别让当年随时光消散。",
                R.mipmap.ic_launcher,
                this
            )
            MobclickAgent.onEventObject(requireContext(),"share", hashMapOf<String,Any>("来源" to "修复成功QQ分享"))
        }
    }

    override fun initData() {
        // sdvImg1 shows the cropped input and sdvImg shows the processed file, which the touch
        // handler hides during a press.
        Glide.with(this).load(repairViewModel.cropBitmap.value).into(requireView().findViewById(R.id.sdvImg1))
        Glide.with(this).load(repairViewModel.processFile).into(requireView().findViewById(R.id.sdvImg))
        requireView().findViewById<TextView>(R.id.tvSave).text = "保存中"
        // Both callbacks go through view?.post, which moves the work onto the UI thread and skips
        // it when the view has already been destroyed.
        GlideHelper.downloadImage(requireContext(), repairViewModel.repairBean.value?.processUrl, {
            view?.post {
                loadingDialog.dismiss()
                savePhoto(it)
            }
        }){
            view?.post {
                loadingDialog.dismiss()
                requireView().findViewById<TextView>(R.id.tvSave).text = "保存失败"
            }
        }
        // The value is reset to null after it is handled, because LiveData would otherwise deliver
        // the same response again when a new observer attaches.
        WXEntryActivity.viewModel.baseResp_send_msg.observe(viewLifecycleOwner, Observer {
            if (it is BaseResp){
                if (it.errCode == BaseResp.ErrCode.ERR_OK){
                    show("分享成功")
                } else {
                    show(it.errStr)
                }
                WXEntryActivity.viewModel.baseResp_send_msg.value = null
            }
        })
    }

    private fun handleNext(){
        // Logged-out users go to Login before any gold check.
        if (!UserHelper.isLogin()){
            start(Login())
            return
        }
        // Colorizing skips the gold check. Every other repair type needs at least onceGold gold
        // before the picker opens; values not yet loaded count as 0 and the server decides.
        if ((repairViewModel.repairType == RepairViewModel.RepairType.REPAIR_COLOR) || ((homeViewModel.userInfo.value?.onceGold ?: 0) <= (homeViewModel.userInfo.value?.gold ?: 0))){
            ZPermission.get(requireActivity())
                ?.req(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                ?.listener {
                    // The permission listener runs only when access is granted; request code 9999
                    // is matched in onActivityResult.
                    MatisseHelper.request(this,9999, 1)
                }
        } else {
            // Example: with onceGold 20 and gold 15, 20 <= 15 is false, so this dialog reports a
            // cost of 20 and a balance of 15.
            val enterDialog = EnterDialog(requireContext())
            enterDialog.show()
            enterDialog.setTitle("金币不足")
            enterDialog.setEnterText("前往获取")
            enterDialog.setTipsContent("本次操作需花费${homeViewModel.userInfo.value?.onceGold}金币，当前余额${homeViewModel.userInfo.value?.gold}金币")
            enterDialog.setEnterClickListener {
                start(TopUp())
                MobclickAgent.onEventObject(requireContext(),"start_to_topup", hashMapOf<String,Any>("来源" to "修复成功下一步金币不足"))
                false
            }
        }
    }

    /**
     * Saving waits for storage permission. If permission is refused, the listener never runs and
     * the label keeps reading as saving.
     */
    private fun savePhoto(file: File){
        ZPermission.get(requireActivity())
            ?.req(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ?.listener {
                // The label is chosen by the boolean that Utils.savePhoto returns.
                requireView().findViewById<TextView>(R.id.tvSave).text =
                    if (Utils.savePhoto(requireContext(), file)) "已保存至相册" else "保存失败"
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data stops here in both branches, so a cancelled picker does nothing.
        if (data == null){return}
        when(requestCode){
            9999 -> {
                // Only the first picked URI is used, and an empty selection leaves the screen
                // unchanged.
                val selected = Matisse.obtainResult(data) ?: return
                if (selected.isEmpty()) return
                repairViewModel.imageUri.value = selected[0]
                // startWithPop removes this screen, so going back from the preview skips it.
                startWithPop(PhotoPreView())
            }
            else -> {
                // Any other request code is handed to the Tencent SDK, which reports the outcome
                // through this fragment's IUiListener methods.
                Tencent.onActivityResultData(requestCode,resultCode,data,this)
            }
        }
    }

    override fun onComplete(response: Any?) {
        // Success is reported no matter what response contains.
        show("分享成功")
    }

    override fun onError(error: UiError?) {
        show(error?.errorMessage.toString())
    }

    /**
     * A cancelled QQ share shows no message.
     */
    override fun onCancel() {

    }
}
