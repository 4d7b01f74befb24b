/*
 * Shows sample before-and-after images for colour repair on a split comparison view and starts a
 * repair from one picked photo. The four check images swap the sample pair shown in the view. The
 * repair button needs a login, then camera and storage permissions, and then opens the Matisse
 * picker. The picked Uri and the repair type are written into the activity-scoped RepairViewModel
 * before PhotoPreView starts. The fragment observes processCount from that same view model and
 * shows its value in a text view.
 */
package com.welrotix.photoutil.ui.photo

import android.Manifest
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.ebr163.bifacialview.view.BifacialView
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.home.HomeViewModel
import com.welrotix.photoutil.ui.login.Login
import com.welrotix.photoutil.ui.widget.CheckImageView
import com.welrotix.photoutil.utils.MatisseHelper
import com.welrotix.photoutil.utils.UserHelper
import com.zh.mvvmcore.ZPermission
import com.zh.mvvmcore.base.BaseVMFragment
import com.zhihu.matisse.Matisse
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ColorRepair : BaseVMFragment<RepairViewModel>() {
    /**
     * activityViewModels shares this instance with every fragment of the same host activity. It is
     * separate from the instance initVM gets through Koin, and all state in this fragment is read
     * from and written to this shared one.
     */
    val repairViewModel: RepairViewModel by activityViewModels()
    val homeViewModel: HomeViewModel by activityViewModels()
    override fun initVM(): RepairViewModel = getViewModel()

    override fun layoutId(): Int = R.layout.repair_color

    override fun initView() {
        // This opening pair is the same one civ1 shows, so the view matches civ1, which is checked
        // below.
        view!!.findViewById<BifacialView>(R.id.bv)
            .setDrawableLeft(requireActivity().getDrawable(R.drawable.old_photo_12))
        view!!.findViewById<BifacialView>(R.id.bv)
            .setDrawableRight(requireActivity().getDrawable(R.drawable.old_photo_13))
        view!!.findViewById<BifacialView>(R.id.bv).setArrowImage(resources, R.drawable.repair_arrow)

        view!!.findViewById<Button>(R.id.btnRepair).setOnClickListener {
            // A user who is not logged in is sent to Login instead. The picker then opens only
            // after the permission request reports success, and its result comes back through
            // onActivityResult.
            if (UserHelper.isLogin()) {
                //先检查权限
                ZPermission.get(requireActivity())
                    ?.req(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    ?.listener({
                        // Permissions granted: open the image picker
                        MatisseHelper.request(
                            this,
                            1,
                            1
                        )
                    })
            } else {
                start(Login())
            }
        }

        // Marks civ1 as selected at start so the check marks match the images set above.
        view!!.findViewById<CheckImageView>(R.id.civ1).setCheck()
        view!!.findViewById<CheckImageView>(R.id.civ1).setOnClickListener {
            // Clears all four marks first, so only the clicked one ends up checked.
            resetCIV()
            view!!.findViewById<CheckImageView>(R.id.civ1).setCheck()
            view!!.findViewById<BifacialView>(R.id.bv)
                .setDrawableLeft(requireActivity().getDrawable(R.drawable.old_photo_12))
            view!!.findViewById<BifacialView>(R.id.bv)
                .setDrawableRight(requireActivity().getDrawable(R.drawable.old_photo_13))
        }
        view!!.findViewById<CheckImageView>(R.id.civ2).setOnClickListener {
            resetCIV()
            view!!.findViewById<CheckImageView>(R.id.civ2).setCheck()
            view!!.findViewById<BifacialView>(R.id.bv)
                .setDrawableLeft(requireActivity().getDrawable(R.drawable.repair_color_2_left))
            view!!.findViewById<BifacialView>(R.id.bv)
                .setDrawableRight(requireActivity().getDrawable(R.drawable.repair_color_2_right))
        }
        view!!.findViewById<CheckImageView>(R.id.civ3).setOnClickListener {
            resetCIV()
            view!!.findViewById<CheckImageView>(R.id.civ3).setCheck()
            view!!.findViewById<BifacialView>(R.id.bv)
                .setDrawableLeft(requireActivity().getDrawable(R.drawable.repair_color_3_left))
            view!!.findViewById<BifacialView>(R.id.bv)
                .setDrawableRight(requireActivity().getDrawable(R.drawable.repair_color_3_right))
        }
        view!!.findViewById<CheckImageView>(R.id.civ4).setOnClickListener {
            resetCIV()
            view!!.findViewById<CheckImageView>(R.id.civ4).setCheck()
            view!!.findViewById<BifacialView>(R.id.bv)
                .setDrawableLeft(requireActivity().getDrawable(R.drawable.repair_color_4_left))
            view!!.findViewById<BifacialView>(R.id.bv)
                .setDrawableRight(requireActivity().getDrawable(R.drawable.repair_color_4_right))
        }
    }

    /**
     * Unchecks civ1 to civ4. Each click handler calls this before checking its own item.
     */
    private fun resetCIV() {
        view!!.findViewById<CheckImageView>(R.id.civ1).setUnCheck()
        view!!.findViewById<CheckImageView>(R.id.civ2).setUnCheck()
        view!!.findViewById<CheckImageView>(R.id.civ3).setUnCheck()
        view!!.findViewById<CheckImageView>(R.id.civ4).setUnCheck()
    }

    override fun initData() {
        // Starts loading the count. The value arrives through the processCount LiveData observed
        // in startObserve.
        repairViewModel.processCount()
    }

    override fun startObserve() {
        repairViewModel.processCount.observe(this, Observer {
            // The value is turned into a String because setText with an Int would be read as a
            // string resource id.
            view!!.findViewById<TextView>(R.id.tvRepairCount).setText(it.toString())
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A null intent carries no selection, so there is nothing to handle.
        if (data == null) {
            return
        }

        when (requestCode) {
            1 -> {
                val res = Matisse.obtainResult(data)
                // An empty result stops here. Otherwise only the first Uri is used, in line with
                // the single-image request.
                if (res.isNullOrEmpty()) {
                    return
                }
                repairViewModel.imageUri.value = res[0]
                // The image and the repair type are both set before PhotoPreView starts, so they
                // are already in the shared view model when it opens.
                repairViewModel.repairType = RepairViewModel.RepairType.REPAIR_COLOR
                start(PhotoPreView())
            }
        }
    }
}
