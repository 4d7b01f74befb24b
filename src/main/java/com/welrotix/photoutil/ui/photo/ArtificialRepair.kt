/*
 * Shows a before/after comparison of sample repaired photos and offers contact routes for manual
 * repair. The four civ views act as a single-choice group: a click unchecks all of them through
 * resetCIV, checks the clicked one and loads its left/right drawable pair into bv. The QQ button
 * asks for confirmation before opening a chat, and the WeChat button copies an id to the
 * clipboard. initData asks the shared view model for the repair count, and startObserve writes
 * each value it emits to tvRepairCount.
 */
package com.welrotix.photoutil.ui.photo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.activityViewModels
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.info.Help
import com.welrotix.photoutil.ui.widget.TipsDialog
import com.welrotix.photoutil.utils.Utils
import com.zh.mvvmcore.base.BaseVMFragment
import kotlinx.android.synthetic.main.repair_artificial.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ArtificialRepair : BaseVMFragment<RepairViewModel>() {

    /**
     * Scoped to the hosting activity, so other fragments of that activity share this instance;
     * initData and startObserve use it rather than the instance returned by initVM.
     */
    val repairViewModel by activityViewModels<RepairViewModel>()

    override fun initView() {
        // This first pair is the one civ1 shows, which is why civ1 is checked before any click.
        bv.setDrawableLeft(requireActivity().getDrawable(R.drawable.old_photo_11))
        bv.setDrawableRight(requireActivity().getDrawable(R.drawable.old_photo_13))
        bv.setArrowImage(resources, R.drawable.repair_arrow)
        btnQQ.setOnClickListener {
            //弹出对话框
            val tipsDialog = TipsDialog(requireContext())
            tipsDialog.show()
            tipsDialog.setTitle("打开QQ")
            tipsDialog.setTipsContent("你确定打开QQ吗？")
            tipsDialog.setLeftClickListener {

                false
            }
            tipsDialog.setRightClickListener {
                try {
                    // Checks that the QQ package is installed before firing the chat link; if it
                    // is not, the user gets a message and the QQ website opens instead.
                    if (Utils.checkApkExist(requireContext(), "com.tencent.mobileqq")) {
                        val uri = "mqqwpa://im/chat?chat_type=wpa&uin=${Help.QQ_NUMBER}"
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(uri)
                            )
                        )
                    } else {
                        show("请先安装QQ")
                        Utils.openWeb(requireContext(), "https://im.qq.com")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    show("打开回话失败")
                }
                // Placed after the try/catch, so the dialog closes whether the chat opened or
                // failed.
                tipsDialog.dismiss()
                true
            }
        }
        btnWX.setOnClickListener {
            val clipboard =
                requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("Label", Help.WX_NUMBER))
            show("已复制到剪切板")
        }
        civ1.setCheck()
        civ1.setOnClickListener {
            // Clearing all four before checking one keeps exactly one selector checked.
            resetCIV()
            civ1.setCheck()
            bv.setDrawableLeft(requireActivity().getDrawable(R.drawable.old_photo_11))
            bv.setDrawableRight(requireActivity().getDrawable(R.drawable.old_photo_13))
        }
        civ2.setOnClickListener {
            resetCIV()
            civ2.setCheck()
            bv.setDrawableLeft(requireActivity().getDrawable(R.drawable.old_photo_21))
            bv.setDrawableRight(requireActivity().getDrawable(R.drawable.old_photo_23))
        }
        civ3.setOnClickListener {
            resetCIV()
            civ3.setCheck()
            bv.setDrawableLeft(requireActivity().getDrawable(R.drawable.old_photo_31))
            bv.setDrawableRight(requireActivity().getDrawable(R.drawable.old_photo_33))
        }
        civ4.setOnClickListener {
            resetCIV()
            civ4.setCheck()
            bv.setDrawableLeft(requireActivity().getDrawable(R.drawable.old_photo_41))
            bv.setDrawableRight(requireActivity().getDrawable(R.drawable.old_photo_43))
        }
    }

    private fun resetCIV() {
        civ1.setUnCheck()
        civ2.setUnCheck()
        civ3.setUnCheck()
        civ4.setUnCheck()
    }

    override fun initData() {
        repairViewModel.processCount()
    }

    override fun startObserve() {
        repairViewModel.processCount.observe(this) {
            // Converted to a string because the count is not text.
            tvRepairCount.text = it.toString()
        }
    }

    override fun initVM(): RepairViewModel {
        return getViewModel()
    }

    override fun layoutId(): Int {
        return R.layout.repair_artificial
    }
}
