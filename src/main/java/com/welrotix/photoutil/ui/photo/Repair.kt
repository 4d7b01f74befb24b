/*
 * A fragment that shows before/after sample photos in a slider, gates a repair action on login and
 * coin balance, and then lets the user pick one image to repair. The button flow runs login check,
 * then the balance check against the shared HomeViewModel's user info, then the permission request
 * and the Matisse picker. The picked image comes back through onActivityResult. There, its URI and
 * a repair type are written to the activity-scoped RepairViewModel before PhotoPreView is started.
 * Four CheckImageViews act as one exclusive selector that swaps the slider's sample pair.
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

class Repair : BaseVMFragment<RepairViewModel>() {

    /**
     * Scoped to the host activity, so the image URI and repair type written here persist after
     * this fragment is left, and other fragments of the same activity that use activityViewModels
     * get this same instance.
     */
    val repairViewModel: RepairViewModel by activityViewModels()
    val homeViewModel: HomeViewModel by activityViewModels()

    override fun layoutId(): Int = R.layout.repair

    /**
     * Returns a Koin-provided model owned by this fragment, which is a different owner from the
     * repairViewModel field; the methods in this class read and write only the field.
     */
    override fun initVM(): RepairViewModel = getViewModel()

    override fun initView() {
        // This initial pair (11 left, 13 right) matches civ1, which is marked checked further
        // down.
        requireView().findViewById<BifacialView>(R.id.bv).setDrawableLeft(
            requireActivity().getDrawable(
                R.drawable.old_photo_11
            )
        );
        requireView().findViewById<BifacialView>(R.id.bv).setDrawableRight(
            requireActivity().getDrawable(
                R.drawable.old_photo_13
            )
        );
        requireView().findViewById<BifacialView>(R.id.bv)
            .setArrowImage(resources, R.drawable.repair_arrow);

        // Falls back to 10 when userInfo or its onceGold is null; otherwise shows onceGold, for
        // example 25 shows "25".
        if (homeViewModel.userInfo.value?.onceGold == null) {
            requireView().findViewById<TextView>(R.id.tvGold).text = 10.toString()
        } else {
            requireView().findViewById<TextView>(R.id.tvGold).text =
                homeViewModel.userInfo.value?.onceGold.toString()
        }

        requireView().findViewById<Button>(R.id.btnRepair).setOnClickListener {

            // A logged-out user is sent to Login and nothing else in this handler runs.
            if (!UserHelper.isLogin()) {
                start(Login())
                return@setOnClickListener
            }
            try {
                // The !! operators throw if userInfo, onceGold or gold is null, and the catch
                // below handles that. With onceGold 10 and gold 5 the dialog opens; with equal
                // values, for example 10 and 10, the check passes and the picker is requested.
                if (homeViewModel.userInfo.value?.onceGold!! > homeViewModel.userInfo.value?.gold!!) {
                    val commonDialog = EnterDialog(requireContext())
                    commonDialog.show()
                    commonDialog.setTitle("\u91d1\u5e01\u4e0d\u8db3")
                    commonDialog.setEnterText("\u524d\u5f80\u83b7\u53d6")
                    commonDialog.setTipsContent(
                        "\u672c\u6b21\u64cd\u4f5c\u9700\u82b1\u8d39${homeViewModel.userInfo.value?.onceGold}\u91d1\u5e01\uff0c\u5f53\u524d\u4f59\u989d${homeViewModel.userInfo.value?.gold}\u91d1\u5e01"
                    );
                    // The dialog's confirm action opens TopUp and records an analytics event with
                    // a source entry.
                    commonDialog.setEnterClickListener {
                        start(TopUp())
                        MobclickAgent.onEventObject(
                            requireContext(),
                            "start_to_topup",
                            hashMapOf<String,Any>("\u6765\u6e90" to "\u7167\u7247\u4fee\u590d\u91d1\u5e01\u4e0d\u8db3")
                        )
                        false
                    }
                    return@setOnClickListener
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                show("\u7a0b\u5e8f\u5f02\u5e38")
                // The fragment is popped, so the permission request and picker do not run.
                pop()
                return@setOnClickListener
            }

            // If get or req returns null, the safe calls end the chain and no picker opens; the
            // picker runs only from the listener.
            ZPermission.get(requireActivity())?.req(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
            )?.listener {
                // This requests at most one image. Result code 1 is checked in onActivityResult.
                MatisseHelper.request(
                    this@Repair,
                    1,
                    1
                )
            }
        }

        requireView().findViewById<CheckImageView>(R.id.civ1).setCheck()
        // Each of the four handlers clears all checks, checks its own view and loads its sample
        // pair, which is drawable suffix 1 on the left and 3 on the right.
        requireView().findViewById<CheckImageView>(R.id.civ1).setOnClickListener {
            resetCIV()
            requireView().findViewById<CheckImageView>(R.id.civ1).setCheck()

            requireView().findViewById<BifacialView>(R.id.bv).setDrawableLeft(
                requireActivity().getDrawable(
                    R.drawable.old_photo_11
                )
            );
            requireView().findViewById<BifacialView>(R.id.bv).setDrawableRight(
                requireActivity().getDrawable(
                    R.drawable.old_photo_13
                )
            )
        }
        requireView().findViewById<CheckImageView>(R.id.civ2).setOnClickListener {
            resetCIV()
            requireView().findViewById<CheckImageView>(R.id.civ2).setCheck()
            requireView().findViewById<BifacialView>(R.id.bv).setDrawableLeft(
                requireActivity().getDrawable(
                    R.drawable.old_photo_21
                )
            );
            requireView().findViewById<BifacialView>(R.id.bv).setDrawableRight(
                requireActivity().getDrawable(
                    R.drawable.old_photo_23
                )
            )
        }
        requireView().findViewById<CheckImageView>(R.id.civ3).setOnClickListener {
            resetCIV()
            requireView().findViewById<CheckImageView>(R.id.civ3).setCheck()
            requireView().findViewById<BifacialView>(R.id.bv).setDrawableLeft(
                requireActivity().getDrawable(
                    R.drawable.old_photo_31
                )
            );
            requireView().findViewById<BifacialView>(R.id.bv).setDrawableRight(
                requireActivity().getDrawable(
                    R.drawable.old_photo_33
                )
            )
        }

        requireView().findViewById<CheckImageView>(R.id.civ4).setOnClickListener {
            resetCIV()
            requireView().findViewById<CheckImageView>(R.id.civ4).setCheck()
            requireView().findViewById<BifacialView>(R.id.bv).setDrawableLeft(
                requireActivity().getDrawable(
                    R.drawable.old_photo_41
                )
            );
            requireView().findViewById<BifacialView>(R.id.bv).setDrawableRight(
                requireActivity().getDrawable(
                    R.drawable.old_photo_43
                )
            )
        }
    }

    /**
     * Unchecking all four before checking one keeps exactly one selector checked at a time.
     */
    private fun resetCIV() {
        requireView().findViewById<CheckImageView>(R.id.civ1).setUnCheck()
        requireView().findViewById<CheckImageView>(R.id.civ2).setUnCheck()
        requireView().findViewById<CheckImageView>(R.id.civ3).setUnCheck()
        requireView().findViewById<CheckImageView>(R.id.civ4).setUnCheck()
    }

    override fun initData() {
        // Starts loading the count; the value arrives through the processCount LiveData observed
        // in startObserve.
        repairViewModel.processCount()
    }

    override fun startObserve() {
        // The fragment itself is the lifecycle owner here, and each emitted value replaces the
        // count text.
        repairViewModel.processCount.observe(this, {
            requireView().findViewById<TextView>(R.id.tvRepairCount).text = it.toString()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returns silently when data is null, when the request code differs from the picker's 1,
        // or when no URI came back.
        data ?: return
        if (requestCode != 1) {
            return
        }
        val list = Matisse.obtainResult(data)
        if (list.isNullOrEmpty()) {
            return
        }
        // Only the first URI is used, which matches the single-image limit of the picker request.
        repairViewModel.imageUri.value = list[0]
        // The URI and repair type are both set on the shared model before PhotoPreView is started.
        repairViewModel.repairType = RepairViewModel.RepairType.REPAIR_NORMAL
        start(
            PhotoPreView()
        )
    }
}
