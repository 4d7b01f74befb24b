/*
 * Runs the app's home screen: a pull-to-refresh list whose header holds an image carousel and
 * buttons into the photo repair, top-up and login screens, and whose rows come from the hot case
 * list of the home response. initData reads the stored user, then refreshes the token if logged in
 * or turns on the refresh spinner. Observers on the view model fill the carousel and list, stop
 * the spinner and show the gold balance. The view model belongs to the activity, so other
 * fragments of that activity share its state, and an update check runs at start and whenever the
 * network comes back.
 */
package com.welrotix.photoutil.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.snackbar.Snackbar
import com.welrotix.photoutil.BuildConfig
import com.welrotix.photoutil.R
import com.welrotix.photoutil.network.MapToRespBody
import com.welrotix.photoutil.ui.MainActivity
import com.welrotix.photoutil.ui.WebFragment
import com.welrotix.photoutil.ui.home.adapter.HomeAdapter
import com.welrotix.photoutil.ui.login.Login
import com.welrotix.photoutil.ui.photo.AIRepair
import com.welrotix.photoutil.ui.photo.ArtificialRepair
import com.welrotix.photoutil.ui.photo.ColorRepair
import com.welrotix.photoutil.ui.photo.Repair
import com.welrotix.photoutil.ui.topup.TopUp
import com.welrotix.photoutil.ui.widget.AgreementDialog
import com.welrotix.photoutil.ui.widget.MySwipeRefreshLayout
import com.welrotix.photoutil.ui.widget.UpdateDialog
import com.welrotix.photoutil.utils.UserHelper
import com.welrotix.photoutil.utils.ZLog
import com.ms.banner.Banner
import com.ms.banner.holder.BannerViewHolder
import com.umeng.analytics.MobclickAgent
import com.zh.mvvmcore.base.BaseVMFragment
import kotlinx.coroutines.launch

class Home : BaseVMFragment<HomeViewModel>() {

    private val adapter by lazy { HomeAdapter() }

    override fun layoutId(): Int = R.layout.home

    /**
     * Scoped to the activity rather than this fragment, so values set here, such as hotCaseItem,
     * stay visible to other fragments of the same activity.
     */
    override fun initVM(): HomeViewModel = activityViewModels<HomeViewModel>().value

    override fun onSupportVisible() {
        super.onSupportVisible()

        //首次运行需要弹窗
        if (UserHelper.getIsAccept()) {
            val dialog = AgreementDialog(requireContext())
            dialog.agreementListener = {
                start(WebFragment().apply {
                    arguments = bundleOf("url" to "https://assets.example/serverassets/policy/agreement.html")
                })
            }
            dialog.privacyListener = {
                start(WebFragment().apply {
                    arguments = bundleOf("url" to "https://assets.example/serverassets/policy/privacy.html")
                })
            }
            dialog.iknowListener = {
                UserHelper.setIsAccept(false)
            }
            dialog.closeListener = {
                UserHelper.setIsAccept(false)
            }
            dialog.show()
        }

    }

    override fun initView() {
        requireView().findViewById<MySwipeRefreshLayout>(R.id.srfHome).setOnRefreshListener {
            // The home observer stops the spinner when the result arrives.
            mViewModel.home()
        }
        adapter.setOnItemClickListener { _, _, position ->
            mViewModel.hotCaseItem = adapter.data[position]
            start(HotDetail())
        }
        //充值
        requireView().findViewById<ConstraintLayout>(R.id.ivGetGold).setOnClickListener {
            if (mViewModel.isLogin()) {
                start(TopUp())
                // 统计充值
                MobclickAgent.onEventObject(requireContext(), "start_to_topup", hashMapOf<String,Any>("来源" to "主页右上角获取金币"))

            } else {
                start(Login())
            }
        }
        //网络监听
        MainActivity.onNetworkActiveListener = {
            if (mViewModel.isLogin()) {
                // This repeats the logged-in/guest branch of initData when connectivity returns,
                // and then checks for updates again.
                mViewModel.refreshToken()
            } else {
                requireView().findViewById<MySwipeRefreshLayout?>(R.id.srfHome)?.mySetRefreshing(true)
            }
            checkUpdate()
        }
    }

    override fun initData() {
        initAdapter()
        if (MainActivity.networkIsActive()) {
            // The locally stored user is loaded on both paths, so the gold count shows even when
            // offline.
            mViewModel.userInfo.value = UserHelper.info()

            if (mViewModel.isLogin()) {
                mViewModel.refreshToken()
            } else {
                requireView().findViewById<MySwipeRefreshLayout?>(R.id.srfHome)?.mySetRefreshing(true)
            }
        } else {
            mViewModel.userInfo.value = UserHelper.info()

            // Any exception while building or showing the snackbar is printed and ignored, so the
            // offline path still reaches checkUpdate.
            try {

                snack(Snackbar.make(requireView(), "网络不可用，请先连接网络", Snackbar.LENGTH_LONG))
                    .setAction("去开启") {
                        startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                    }
                    .setActionTextColor(Color.WHITE)
                    .show()


            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
        checkUpdate()
    }

    override fun startObserve() {
        mViewModel.requestStatus.observe(viewLifecycleOwner) {
            // A failed status with code 2002 clears the stored user. Setting userInfo to null
            // makes its observer show a gold count of "0".
            if (!it.status && it.code == 2002) {
                UserHelper.rmInfo()
                mViewModel.userInfo.value = null
            }
        }
        mViewModel.refreshToken.observe(this) {
            if (it) {
                // Only a true value turns the spinner on. A false value leaves the screen
                // unchanged.
                requireView().findViewById<MySwipeRefreshLayout?>(R.id.srfHome)?.mySetRefreshing(true)
            }
        }
        mViewModel.home.observe(this) {
            //停止刷新
            requireView().findViewById<MySwipeRefreshLayout?>(R.id.srfHome)?.mySetRefreshing(false)
            //Banner
            val bannerList = it?.bannerList
            // The carousel is rebuilt only when the response has banners. With a null or empty
            // list it keeps its previous pages.
            if (!bannerList.isNullOrEmpty())
                adapter.headerLayout?.findViewById<Banner?>(R.id.banner)?.let { banner ->
                    val pages = arrayListOf<String>()
                    bannerList.forEach { item ->
                        pages.add(item?.image ?: "")
                    }
                    banner.setAutoPlay(true)
                    banner.setLoop(true)
                    banner.setPages(pages, HomeBannerVH())
                    banner.setIndicatorRes(R.drawable.transparents_res, R.drawable.transparents_res)
                    // Pages advance every 3000 ms and loop back to the first after the last.
                    banner.setDelayTime(3000)
                    banner.start()
                }
            //精选列表
            adapter.setNewInstance(it?.hotCaseList?.toMutableList())
        }

        mViewModel.userInfo.observe(this) {
            // This covers both a null user and a user without gold, and both show "0".
            if (it?.gold == null) {
                requireView().findViewById<TextView>(R.id.tvAmount).text = "0"
            } else {
                requireView().findViewById<TextView>(R.id.tvAmount).text = it.gold.toString()

            }
        }


    }

    /**
     * 初始化列表及头部
     */
    private fun initAdapter() {
        val headerItem = LayoutInflater.from(requireContext()).inflate(R.layout.home_list_header, null)
        // The header is inflated here once and set on the adapter. Banner and button lookups
        // elsewhere go through adapter.headerLayout, which is null until this runs.
        adapter.setHeaderView(headerItem)
        requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(requireContext())
        //充值金币
        adapter.headerLayout?.findViewById<View>(R.id.ivTopUpGold)?.setOnClickListener {
            if (mViewModel.isLogin()) {
                start(TopUp())
                // 统计充值
                MobclickAgent.onEventObject(requireContext(), "start_to_topup", hashMapOf<String,Any>("来源" to "主页充值金币banner"))

            } else {
                start(Login())
            }
        }
        //老照片修复
        adapter.headerLayout?.findViewById<View>(R.id.cvPhotoRepairHot)?.setOnClickListener {
            start(Repair())
        }
        //时间上色
        adapter.headerLayout?.findViewById<View>(R.id.cvPhotoRepairTime)?.setOnClickListener {
            start(ColorRepair())
        }
        //高清修复
        adapter.headerLayout?.findViewById<View>(R.id.cvPhotoRepairHd)?.setOnClickListener {
            start(AIRepair())
        }
        //人工精修
        adapter.headerLayout?.findViewById<View>(R.id.cvPhotoRepairJX)?.setOnClickListener {
            start(ArtificialRepair())
        }
        //点赞按钮，position 含头部，数据下标为 position - 1
        adapter.likeClickListener = { position, item ->
            if (UserHelper.isLogin()) {
                // An already-liked item is unliked only on the device, with no request. For
                // example, a count of 5 becomes 4, and a tap at position 3 updates data index 2.
                if (item.isPraise != null && item.isPraise!!) {
                    adapter.data[position - 1]?.isPraise = false
                    adapter.data[position - 1]?.let {
                        it.praise = it.praise!! - 1
                    }
                    adapter.notifyItemChanged(position)

                } else {
                    lifecycleScope.launch {
                        // The like request is sent with type "1" and the item id. Only on success
                        // is the count raised, for example from 4 to 5.
                        val result = mViewModel.praise("1", item.id?.toString())
                        if (result.success) {
                            adapter.data[position - 1]?.isPraise = true
                            adapter.data[position - 1]?.let {
                                it.praise = it.praise!! + 1
                            }
                            adapter.notifyItemChanged(position)
                        } else {
                            // On a failed request the item stays not-liked with its count as it was.
                            adapter.data[position - 1]?.isPraise = false
                            adapter.notifyItemChanged(position)
                            show("点赞失败")
                        }
                    }
                }
            } else {
                start(Login())
            }
        }

    }


    /**
     * 检查更新
     */
    private fun checkUpdate() {
        lifecycleScope.launch {
            val freshVersion = mViewModel.getFreshVersion()
            // Nothing happens unless the request succeeded and returned data.
            if (freshVersion.success&&freshVersion.data!=null) {
                val data = freshVersion.data!!
                // Version info is used only when its appKey matches the app's own key. Otherwise
                // it is logged and ignored.
                if (data.appKey == MapToRespBody.AppKey) {
                    // A mandatoryUpgrade value of 1 marks a forced update, which is passed to the
                    // dialog.
                    val forceUpdate = data.mandatoryUpgrade == 1
                    try {
                        // The dialog appears only for a strictly newer code. For example, a server
                        // code of 12 against a local 11 shows it, while 11 or lower does nothing.
                        // A null code or download URL throws here and is handled by the catch
                        // below.
                        if (data.code!! > BuildConfig.VERSION_CODE) {
                            UpdateDialog(requireActivity(), forceUpdate, data.downloadUrl!!).apply {
                                setTitle("有新版本啦！")
                                setDesc(data.upgradeDesc.toString())
                            }.show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // When a forced update cannot be offered, the activity is closed instead
                        // of letting the user continue on the old version.
                        if (forceUpdate) {
                            requireActivity().finish()
                            show("更新异常")
                        }
                    }

                } else {
                    ZLog("更新平台不符，忽略更新 $data")
                }
            }

        }
    }

    /**
     * Builds each carousel page by inflating home_image_banner and loading the page's image URI
     * into its drawee view. An empty string is passed through unchanged.
     */
    class HomeBannerVH : BannerViewHolder<String> {
        @SuppressLint("InflateParams")
        override fun createView(
            context: Context?,
            position: Int,
            data: String
        ): View {
            val view =
                LayoutInflater.from(context).inflate(R.layout.home_image_banner, null)
            view.findViewById<SimpleDraweeView>(R.id.image).setImageURI(data)
            return view
        }

    }


    override fun onResume() {
        super.onResume()
        // This does nothing if the header or banner does not exist yet.
        adapter.headerLayout?.findViewById<Banner?>(R.id.banner)?.startAutoPlay()
    }

    override fun onPause() {
        super.onPause()
        // Autoplay is stopped while the fragment is paused and restarted in onResume.
        adapter.headerLayout?.findViewById<Banner?>(R.id.banner)?.stopAutoPlay()
    }

}
