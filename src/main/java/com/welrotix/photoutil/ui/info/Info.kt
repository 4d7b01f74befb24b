/*
 * Shows the user's profile page and routes its buttons to other screens. It uses a HomeViewModel
 * scoped to the host activity, so user info loaded elsewhere in that activity also shows here.
 * initView wires the clicks: most actions go to Login when mViewModel.isLogin() is false, and to
 * their target screen otherwise. initData either fetches fresh info or, when offline, shows the
 * cached UserHelper.info() with a snackbar that opens the wireless settings. The startObserve
 * observer is the only place the profile views are filled, so setting userInfo to null after
 * logout is what switches the page to its logged-out look.
 */
package com.welrotix.photoutil.ui.info

import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.snackbar.Snackbar
import com.welrotix.photoutil.R
import com.welrotix.photoutil.network.ApiStore
import com.welrotix.photoutil.network.MapToRespBody
import com.welrotix.photoutil.ui.MainActivity
import com.welrotix.photoutil.ui.gold.GetGold
import com.welrotix.photoutil.ui.home.HomeViewModel
import com.welrotix.photoutil.ui.login.Login
import com.welrotix.photoutil.ui.photo.BeforePhoto
import com.welrotix.photoutil.ui.topup.TopUp
import com.welrotix.photoutil.ui.widget.TipsDialog
import com.welrotix.photoutil.utils.UserHelper
import com.umeng.analytics.MobclickAgent
import com.zh.mvvmcore.base.BaseVMFragment
import kotlinx.coroutines.launch

class Info : BaseVMFragment<HomeViewModel>() {
    override fun initView() {
        requireView().findViewById<Button>(R.id.myLogout).setOnClickListener {
            val tipsDialog = TipsDialog(requireContext())
            tipsDialog.show()
            tipsDialog.setTitle("退出登录")
            tipsDialog.setTipsContent("确定退出账号吗？")
            // The left button only returns false and starts no logout work.
            tipsDialog.setLeftClickListener {
                false
            }
            tipsDialog.setRightClickListener {
                // The coroutine runs in the fragment's lifecycleScope, so it is cancelled if that
                // lifecycle ends mid-request.
                lifecycleScope.launch {
                    loadingDialog.show("正在退出登录")
                    // The result of the logout request is discarded. The local cleanup below runs
                    // once safeApiCall returns.
                    safeApiCall {
                        ApiStore.get().logout(MapToRespBody.get())
                    }
                    loadingDialog.dismiss()
                    // Stored info is removed first, then userInfo is set to null. The observer
                    // then takes its null branch, which resets the fields and hides this logout
                    // button.
                    UserHelper.rmInfo()
                    mViewModel.userInfo.value = null
                }
                false
            }
        }
        // Tapping the avatar or the username opens Login only when logged out. When logged in,
        // these taps do nothing.
        requireView().findViewById<SimpleDraweeView>(R.id.ivAvatar).setOnClickListener {
            if (!mViewModel.isLogin()) {
                start(Login())
            }
        }
        requireView().findViewById<TextView>(R.id.tvUsername).setOnClickListener {
            if (!mViewModel.isLogin()) {
                start(Login())
            }
        }
        requireView().findViewById<CardView>(R.id.cvBeforeImageBtn).setOnClickListener {
            if (mViewModel.isLogin()) {
                start(BeforePhoto())
            } else {
                start(Login())
            }
        }
        requireView().findViewById<FrameLayout>(R.id.myGetGold).setOnClickListener {
            if (mViewModel.isLogin()) {
                start(GetGold())
                // The analytics event is logged only on the logged-in path, after navigation
                // starts.
                MobclickAgent.onEventObject(requireContext(),"start_task", hashMapOf<String,Any>("来源" to "个人信息获取金币"))
            } else {
                start(Login())
            }
        }
        requireView().findViewById<ImageView>(R.id.ivGoCz).setOnClickListener {
            if (mViewModel.isLogin()) {
                start(TopUp())
                MobclickAgent.onEventObject(requireContext(),"start_to_topup", hashMapOf<String,Any>("来源" to "个人信息充值"))
            } else {
                start(Login())
            }
        }
        requireView().findViewById<FrameLayout>(R.id.myFeekback).setOnClickListener {
            if (mViewModel.isLogin()) {
                start(Feekback())
            } else {
                start(Login())
            }
        }
        requireView().findViewById<FrameLayout>(R.id.myAbout).setOnClickListener {
            // About and Help open whatever the login state is, unlike the buttons above.
            start(About())
        }
        requireView().findViewById<FrameLayout>(R.id.myHelp).setOnClickListener {
            start(Help())
        }
    }

    override fun initData() {
        if (MainActivity.networkIsActive()) {
            // userInfo() is expected to post the result into userInfo, which the observer in
            // startObserve renders.
            mViewModel.userInfo()
        } else {
            // When offline, cached info keeps the page filled. If nothing is cached, the observer
            // shows the logged-out placeholders.
            mViewModel.userInfo.value = UserHelper.info()
            // Any exception from building or showing the snackbar is printed and swallowed, so the
            // cached info set above still stands.
            try {
                snack(Snackbar.make(requireView(),"网络不可用，请先连接网络", Snackbar.LENGTH_LONG))
                    .setAction("去开启") {
                        startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                    }
                    .setActionTextColor(Color.WHITE)
                    .show()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun startObserve() {
        mViewModel.userInfo
            .observe(viewLifecycleOwner) {
                if (it != null) {
                    requireView().findViewById<SimpleDraweeView>(R.id.ivAvatar)
                        .setImageURI(it.headimgurl)
                    requireView().findViewById<TextView>(R.id.tvUsername).text = it.nickname
                    // For example, an id of 42 renders as "ID:42".
                    requireView().findViewById<TextView>(R.id.tvID).text = "ID:" + it.id
                    requireView().findViewById<TextView>(R.id.tvMoney).text = it.gold.toString()
                    requireView().findViewById<TextView>(R.id.tvBeforeCount).text =
                        it.processCount.toString()
                    requireView().findViewById<TextView>(R.id.tvTodayGold).text =
                        "今日还可以免费获取${it.alsoCount}金币"
                    requireView().findViewById<Button>(R.id.myLogout).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<SimpleDraweeView>(R.id.ivAvatar)
                        .setImageResource(R.drawable.default_avatar)
                    requireView().findViewById<TextView>(R.id.tvUsername).text = "点击登录"
                    requireView().findViewById<TextView>(R.id.tvID).text = ""
                    requireView().findViewById<TextView>(R.id.tvMoney).text = "0"
                    requireView().findViewById<TextView>(R.id.tvBeforeCount).text = "0"
                    requireView().findViewById<TextView>(R.id.tvTodayGold).text = "登录后即可免费获取金币"
                    requireView().findViewById<Button>(R.id.myLogout).visibility = View.GONE
                }
            }
    }

    override fun initVM(): HomeViewModel {
        // activityViewModels scopes the model to the host activity, so other fragments of that
        // activity share this instance and its userInfo.
        return activityViewModels<HomeViewModel>().value
    }

    override fun layoutId() = R.layout.info
}
