/*
 * Runs the AI photo-repair screen: a before/after comparison view that four sample chips switch
 * between, the gold cost per run, and a repair button that opens an image picker. The button
 * checks login, then the gold balance, then the camera and storage permissions, in that order,
 * before the picker opens. The picked image's URI and the repair type go into the activity-scoped
 * RepairViewModel, and then PhotoPreView starts. The repair count is requested in initData and
 * shown by the observer set up in startObserve.
 */
package com.welrotix.photoutil.ui.photo

import android.Manifest
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.ebr163.bifacialview.view.BifacialView
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.home.HomeViewModel
import com.welrotix.photoutil.ui.login.Login
import com.welrotix.photoutil.ui.topup.TopUp
import com.welrotix.photoutil.ui.widget.CheckImageView
import com.welrotix.photoutil.ui.widget.EnterDialog
import com.welrotix.photoutil.utils.MatisseHelper
import com.welrotix.photoutil.utils.UserHelper
import com.umeng.analytics.MobclickAgent
import com.zh.mvvmcore.ZPermission
import com.zh.mvvmcore.base.BaseVMFragment
import com.zhihu.matisse.Matisse
import org.koin.androidx.viewmodel.ext.android.getViewModel

class AIRepair : BaseVMFragment<RepairViewModel>() {

    /**
     * Activity-scoped, so every fragment of the same activity that asks for it this way gets this
     * instance, and the URI and type written here outlive this fragment.
     */
    val repairViewModel: RepairViewModel by activityViewModels()
    val homeViewModel: HomeViewModel by activityViewModels()
    override fun initView() {
        // This starting pair is the same one civ1 sets, which matches civ1 being checked further
        // down.
        view?.findViewById<BifacialView>(R.id.bv)
            ?.setDrawableLeft(requireActivity().getDrawable(R.drawable.ai_photo_11))
        view?.findViewById<BifacialView>(R.id.bv)
            ?.setDrawableRight(requireActivity().getDrawable(R.drawable.ai_photo_12))
        view?.findViewById<BifacialView>(R.id.bv)
            ?.setArrowImage(resources, R.drawable.repair_arrow)
        // Shows "10" when userInfo or its onceGold is null, so the label is never left empty.
        if (homeViewModel.userInfo.value?.onceGold == null) {
            view?.findViewById<TextView>(R.id.tvGold)?.text = "10"
        } else {
            view?.findViewById<TextView>(R.id.tvGold)?.text =
                homeViewModel.userInfo.value?.onceGold.toString()
        }
        view?.findViewById<Button>(R.id.btnRepair)?.setOnClickListener {
            if (UserHelper.isLogin()) {
                //先判断金币是否足够
                try {
                    // The !! operators throw if userInfo, onceGold or gold is null, and the catch
                    // below handles that. With onceGold 10 and gold 5 the dialog shows; with 10
                    // and 10 the flow goes on to the permission request.
                    if (homeViewModel.userInfo.value?.onceGold!! > homeViewModel.userInfo.value?.gold!!) {
                        //金币不足，展示弹框
                        val enterDialog = EnterDialog(requireContext())
                        enterDialog.show()
                        enterDialog.setTitle("金币不足")
                        enterDialog.setEnterText("前往获取")
                        enterDialog.setTipsContent("本次操作需花费" + homeViewModel.userInfo.value?.onceGold + "金币，当前余额" + homeViewModel.userInfo.value?.gold + "金币")
                        enterDialog.setEnterClickListener {
                            //前往充值页面
                            start(TopUp())
                            MobclickAgent.onEventObject(
                                requireContext(),
                                "start_to_topup",
                                hashMapOf<String,Any>("来源" to "AI修复金币不足")
                            )
                            false
                        }

                        // Leaves the click handler so neither the permission request nor the
                        // picker runs while the balance is short.
                        return@setOnClickListener
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    show("程序异常")
                    // The screen is closing, so the permission request and picker do not run.
                    pop()
                    return@setOnClickListener
                }
                // The picker opens only from the permission listener, and onActivityResult acts
                // only on request code 1.
                ZPermission.get(requireActivity())
                    ?.req(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                    ?.listener {
                        MatisseHelper.request(this, 1, 1)
                    }
            } else {
                start(Login())
            }
        }
        // civ1 starts checked to match the pair set at the top of initView.
        view?.findViewById<CheckImageView>(R.id.civ1)?.setCheck()
        // Each chip handler clears all four chips, checks itself and loads its own pair into the
        // comparison view.
        view?.findViewById<CheckImageView>(R.id.civ1)?.setOnClickListener {
            resetCIV()
            view?.findViewById<CheckImageView>(R.id.civ1)?.setCheck()
            view?.findViewById<BifacialView>(R.id.bv)
                ?.setDrawableLeft(requireActivity().getDrawable(R.drawable.ai_photo_11))
            view?.findViewById<BifacialView>(R.id.bv)
                ?.setDrawableRight(requireActivity().getDrawable(R.drawable.ai_photo_12))
        }
        view?.findViewById<CheckImageView>(R.id.civ2)?.setOnClickListener {
            resetCIV()
            view?.findViewById<CheckImageView>(R.id.civ2)?.setCheck()
            view?.findViewById<BifacialView>(R.id.bv)
                ?.setDrawableLeft(requireActivity().getDrawable(R.drawable.ai_photo_13))
            view?.findViewById<BifacialView>(R.id.bv)
                ?.setDrawableRight(requireActivity().getDrawable(R.drawable.ai_photo_14))
        }
        view?.findViewById<CheckImageView>(R.id.civ3)?.setOnClickListener {
            resetCIV()
            view?.findViewById<CheckImageView>(R.id.civ3)?.setCheck()
            view?.findViewById<BifacialView>(R.id.bv)
                ?.setDrawableLeft(requireActivity().getDrawable(R.drawable.ai_photo_15))
            view?.findViewById<BifacialView>(R.id.bv)
                ?.setDrawableRight(requireActivity().getDrawable(R.drawable.ai_photo_16))
        }
        view?.findViewById<CheckImageView>(R.id.civ4)?.setOnClickListener {
            resetCIV()
            view?.findViewById<CheckImageView>(R.id.civ4)?.setCheck()
            view?.findViewById<BifacialView>(R.id.bv)
                ?.setDrawableLeft(requireActivity().getDrawable(R.drawable.ai_photo_17))
            view?.findViewById<BifacialView>(R.id.bv)
                ?.setDrawableRight(requireActivity().getDrawable(R.drawable.ai_photo_18))
        }
    }

    /**
     * Unchecks all four chips so that the handler's next setCheck leaves exactly one checked.
     */
    private fun resetCIV() {
        view?.findViewById<CheckImageView>(R.id.civ1)?.setUnCheck()
        view?.findViewById<CheckImageView>(R.id.civ2)?.setUnCheck()
        view?.findViewById<CheckImageView>(R.id.civ3)?.setUnCheck()
        view?.findViewById<CheckImageView>(R.id.civ4)?.setUnCheck()
    }

    /**
     * Gets a RepairViewModel through Koin, which is a separate lookup from the activityViewModels
     * property used elsewhere in this class.
     */
    override fun initVM() = getViewModel<RepairViewModel>()

    override fun layoutId() = R.layout.repair_ai

    override fun initData() {
        // Asks for the count; the value arrives through the processCount LiveData observed in
        // startObserve.
        repairViewModel.processCount()
    }

    override fun startObserve() {
        // Uses this fragment as lifecycle owner, so the label only updates while the fragment is
        // active.
        repairViewModel.processCount.observe(this) {
            view?.findViewById<TextView>(R.id.tvRepairCount)?.text = it.toString()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returns at once when no data comes back, for example when the picker is closed without a
        // choice.
        if (data == null) return
        when (requestCode) {
            //图片选择
            1 -> {
                // 处理图片选择的回调
                val obtainResult = Matisse.obtainResult(data)
                // An empty or null result stops here; otherwise only the first URI is used.
                if (obtainResult.isNullOrEmpty()) return
                repairViewModel.imageUri.value = obtainResult[0]
                // Both the URI and the type are set before PhotoPreView starts.
                repairViewModel.repairType = RepairViewModel.RepairType.REPAIR_AI
                start(PhotoPreView())
            }
        }

    }
}
