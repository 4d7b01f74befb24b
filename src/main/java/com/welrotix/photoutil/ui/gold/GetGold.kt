/*
 * Shows the gold screen: a three-column sign-in grid and a list of reward tasks, both loaded
 * through this fragment's view model. Account data lives in the activity-scoped HomeViewModel, and
 * its userInfo LiveData drives the balance, the sign-in text and the grid, so each action ends by
 * asking it to refresh. Task rows either start a task (status 0: share, or open the app market) or
 * claim its gold (status 1). A started task is reported done by one of three routes: the WeChat
 * response LiveData, this fragment's QQ listener callbacks, or a delayed call after the market
 * opens. Each route then reloads the tasks and the user info.
 */
package com.welrotix.photoutil.ui.gold

import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.gold.adapter.GoldListAdapter
import com.welrotix.photoutil.ui.gold.adapter.TaskListAdapter
import com.welrotix.photoutil.ui.home.HomeViewModel
import com.welrotix.photoutil.ui.topup.TopUp
import com.welrotix.photoutil.ui.widget.SpaceItemDecoration
import com.welrotix.photoutil.utils.QQShareHelper
import com.welrotix.photoutil.utils.Utils
import com.welrotix.photoutil.utils.WxShareHelper
import com.welrotix.photoutil.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.umeng.analytics.MobclickAgent
import com.zh.mvvmcore.base.BaseVMFragment
import kotlinx.coroutines.launch
import me.yokeyword.fragmentation.ISupportFragment
import org.koin.androidx.viewmodel.ext.android.getViewModel

class GetGold : BaseVMFragment<GetGoldViewModel>(), IUiListener {
    /**
     * Shared with the hosting activity, so a refresh started here also reaches any other screen
     * observing the same user info.
     */
    val homeViewModel by activityViewModels<HomeViewModel>()
    val adapter by lazy {
        GoldListAdapter()
    }
    val taskAdapter by lazy {
        TaskListAdapter()
    }
    /**
     * Set on every task tap and read later by the asynchronous share and market callbacks, which
     * report whichever task was tapped last.
     */
    var taskId: String = ""
    override fun initVM(): GetGoldViewModel = getViewModel()

    override fun initView() {
        initAdapter()
        requireView().findViewById<TextView>(R.id.tvCz).setOnClickListener {
            start(TopUp(), ISupportFragment.SINGLETASK)
        }

        // Tapping any day cell signs in, whichever position was tapped. The reward list is
        // refreshed before the dialog closes, and the user info after it; only a sign-in the
        // server took is reported as a success.
        adapter.setOnItemClickListener { _, _, _ ->
            lifecycleScope.launch {
                loadingDialog.show()
                val result = mViewModel.signIn()
                queryDayCompleted()
                loadingDialog.dismiss()
                homeViewModel.userInfo()
                if (result.success) show("签到成功")
            }


        }
        // The row's type picks the channel (1 WeChat chat, 2 WeChat timeline, 3 QQ friend, 4 QQ
        // zone, 5 app market). Status 0 starts the task and status 1 claims its gold. Any other
        // type or status does nothing.
        taskAdapter.setTaskGetClickListener { position, item ->
            taskId = item?.taskId.toString()
            when (item?.type) {
                1 -> {
                    when (item.status) {
                        0 -> {
                            // The empty callback does nothing here; the result arrives later
                            // through WXEntryActivity's LiveData, which startObserve watches.
                            WxShareHelper.shareWeb(
                                requireContext(),
                                "https://share.oldphoto.example",
                                "旧时光-照片修复",
                                "那年的老照片还在吗，来用AI修复它们或给黑白照上色吧，别让当年随时光消散。",
                                R.mipmap.ic_launcher,
                                SendMessageToWX.Req.WXSceneSession
                            ) {

                            }
                            // Logs an analytics event under the key task, recording which share
                            // channel was picked.
                            MobclickAgent.onEventObject(
                                requireContext(),
                                "task",
                                hashMapOf<String,Any>("分享" to "微信好友分享")
                            )
                        }

                        1 -> {
                            lifecycleScope.launch {
                                // Claims the reward, then reloads the task list and the user info
                                // so the row status and the balance update; both reloads run
                                // whatever the claim returns.
                                mViewModel.getGold(taskId)
                                queryDayCompleted()
                                homeViewModel.userInfo()
                            }

                        }
                    }
                }

                2 -> {
                    when (item.status) {
                        0 -> {
                            // Same share as type 1 but to the timeline scene; completion again
                            // comes through the WeChat response observer.
                            WxShareHelper.shareWeb(
                                requireContext(),
                                "https://share.oldphoto.example",
                                "旧时光-照片修复",
                                "那年的老照片还在吗，来用AI修复它们或给黑白照上色吧，别让当年随时光消散。",
                                R.mipmap.ic_launcher,
                                SendMessageToWX.Req.WXSceneTimeline
                            ) {

                            }
                            MobclickAgent.onEventObject(
                                requireContext(),
                                "task",
                                hashMapOf<String,Any>("分享" to "微信朋友圈分享")
                            )

                        }

                        1 -> {
                            lifecycleScope.launch {
                                mViewModel.getGold(taskId)
                                queryDayCompleted()
                                homeViewModel.userInfo()
                            }

                        }
                    }
                }

                3 -> {
                    when (item.status) {
                        0 -> {
                            // Passes this fragment as the QQ listener, so onComplete, onCancel or
                            // onError below handle the outcome.
                            QQShareHelper.shareWebByQQ(
                                requireActivity(),
                                "https://share.oldphoto.example",
                                "旧时光-照片修复",
                                "那年的老照片还在吗，来用AI修复它们或给黑白照上色吧，别让当年随时光消散。",
                                R.mipmap.ic_launcher,
                                this
                            )
                            MobclickAgent.onEventObject(
                                requireContext(),
                                "task",
                                hashMapOf<String,Any>("分享" to "QQ好友分享")
                            )
                        }

                        1 -> {
                            lifecycleScope.launch {
                                mViewModel.getGold(taskId)
                                queryDayCompleted()
                                homeViewModel.userInfo()
                            }

                        }
                    }
                }

                4 -> {
                    when (item.status) {
                        0 -> {
                            // Shares to QQ zone with the same listener as type 3.
                            QQShareHelper.shareWebByQZone(
                                requireActivity(),
                                "https://share.oldphoto.example",
                                "旧时光-照片修复",
                                "那年的老照片还在吗，来用AI修复它们或给黑白照上色吧，别让当年随时光消散。",
                                R.mipmap.ic_launcher,
                                this
                            )
                            MobclickAgent.onEventObject(
                                requireContext(),
                                "task",
                                hashMapOf<String,Any>("分享" to "QQ空间分享")
                            )
                        }

                        1 -> {
                            lifecycleScope.launch {
                                mViewModel.getGold(taskId)
                                queryDayCompleted()
                                homeViewModel.userInfo()
                            }

                        }
                    }
                }

                5 -> {
                    when (item.status) {
                        0 -> {
                            // The callback flag tells whether the market could be opened; when it
                            // is false nothing is reported.
                            Utils.startMarket(requireActivity()) {
                                if (it) {
                                    // Wait five seconds after the market opened, then report the task as done
                                    Thread {
                                        // The wait runs on a plain background thread, so the UI
                                        // thread stays responsive.
                                        Thread.sleep(5000)
                                        // Posting returns the work to the main thread; if the view
                                        // is already gone, view is null and the report is skipped.
                                        view?.post {
                                            lifecycleScope.launch {
                                                mViewModel.completedTask(taskId)
                                                queryDayCompleted()
                                                homeViewModel.userInfo()
                                            }

                                        }
                                    }.start()
                                }

                            }

                        }

                        1 -> {
                            lifecycleScope.launch {
                                mViewModel.getGold(taskId)
                                queryDayCompleted()
                                homeViewModel.userInfo()
                            }

                        }
                    }
                }
            }


        }


    }

    private fun initAdapter() {
        // Three columns, so the six sign-in cells form two rows.
        val gridLayoutManager = GridLayoutManager(requireContext(), 3)
        requireView().findViewById<RecyclerView>(R.id.rvDayList)?.layoutManager = gridLayoutManager
        // 5 dp converted to pixels, used for both the horizontal and the vertical gap between grid
        // cells.
        val dividerHorizontal = Utils.dip2px(requireContext(), 5f)
        val dividerVertical = Utils.dip2px(requireContext(), 5f)
        requireView().findViewById<RecyclerView>(R.id.rvDayList)
            ?.addItemDecoration(SpaceItemDecoration(dividerHorizontal, dividerVertical))
        requireView().findViewById<RecyclerView>(R.id.rvDayList)?.adapter = adapter


        val linearLayoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvTaskList)?.layoutManager =
            linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvTaskList)?.adapter = taskAdapter
    }

    /**
     * Loads the task list and counts rows with status 1 or 2 as finished, then shows that count
     * over the total in a header. For example, five tasks with statuses 0, 1, 2, 0, 1 give (3/5).
     * On a failed result or null data the list is left as it was.
     */
    suspend fun queryDayCompleted() {
        val result = mViewModel.queryDayCompleted()
        if (result.success) {
            val data = result.data
            if (data != null) {
                var count = 0
                for (index in 0 until data.size) {
                    val taskListBeanItem = data.get(index)
                    if (taskListBeanItem.status == 1 || taskListBeanItem.status == 2) {
                        count++
                    }
                }
                // A fresh header is inflated on every call and handed to setHeaderView, so its
                // text always matches this load.
                val headerView = LayoutInflater.from(requireContext())
                    .inflate(R.layout.item_task_header, null)
                (headerView.findViewById<TextView>(com.zh.mvvmcore.R.id.tvContent))
                    .text = "(" + count + "/" + data.size + ")"
                taskAdapter.setHeaderView(headerView)
                taskAdapter.setNewInstance(data.toMutableList())
            }
        }

    }

    /**
     * Task loading runs in a coroutine, so the balance line below executes before the list
     * arrives.
     */
    override fun initData() {
        lifecycleScope.launch {
            queryDayCompleted()
        }

        // Shows the cached balance at once; the observer in startObserve overwrites it whenever
        // user info changes. With no user info loaded yet, the text is set to null and appears
        // empty.
        requireView().findViewById<TextView>(R.id.tvGold).text =
            homeViewModel.userInfo.value?.gold?.toString()

    }

    override fun startObserve() {
        // Observed with the fragment itself as owner, unlike the WeChat observer below, which uses
        // the view lifecycle.
        homeViewModel.userInfo.observe(this) {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.tvGold).text =
                    it?.gold.toString() + ""

                // When signed in today, shows the streak and tomorrow's reward; otherwise shows
                // the reward for signing in now. alsoCount supplies the coin amount in both cases.
                if (it?.todayIsSignIn!!) {
                    requireView().findViewById<TextView>(R.id.tvIsSign).text =
                        "已连续签到" + it.signInCount + "天"
                    requireView().findViewById<TextView>(R.id.tvAlso).text =
                        "明日继续签到可领取" + it.alsoCount + "金币"
                } else {
                    requireView().findViewById<TextView>(R.id.tvIsSign).text =
                        "今日未签到"
                    requireView().findViewById<TextView>(R.id.tvAlso).text =
                        "签到即可领取" + it.alsoCount + "金币"
                }
                // Six cells, days 1 to 5 plus a final streak cell. Each cell takes the matching
                // entry of signinGoldList together with the streak count and today's flag.
                val list = ArrayList<GoldListAdapter.SignBean>()

                // If signinGoldList has fewer than six entries, get throws, the remaining cells
                // are skipped and the grid shows only the cells built so far. A null list gives a
                // null amount in all six.
                try {
                    list.add(
                        GoldListAdapter.SignBean(
                            "第1天",
                            it.signinGoldList?.get(0),
                            it.signInCount,
                            it.todayIsSignIn
                        )
                    )
                    list.add(
                        GoldListAdapter.SignBean(
                            "第2天",
                            it.signinGoldList?.get(1),
                            it.signInCount,
                            it.todayIsSignIn
                        )
                    )
                    list.add(
                        GoldListAdapter.SignBean(
                            "第3天",
                            it.signinGoldList?.get(2),
                            it.signInCount,
                            it.todayIsSignIn
                        )
                    )
                    list.add(
                        GoldListAdapter.SignBean(
                            "第4天",
                            it.signinGoldList?.get(3),
                            it.signInCount,
                            it.todayIsSignIn
                        )
                    )
                    list.add(
                        GoldListAdapter.SignBean(
                            "第5天",
                            it.signinGoldList?.get(4),
                            it.signInCount,
                            it.todayIsSignIn
                        )
                    )
                    list.add(
                        GoldListAdapter.SignBean(
                            "连续领取",
                            it.signinGoldList?.get(5),
                            it.signInCount,
                            it.todayIsSignIn
                        )
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

                adapter.setNewInstance(list.toMutableList())
            }
        }
        // The when on BaseResp ignores the null this observer itself writes back below.
        WXEntryActivity.viewModel.baseResp_send_msg.observe(viewLifecycleOwner) { resp->
            when (resp) {
                is BaseResp -> {
                    when (resp.errCode) {
                        // ERR_OK reports the tapped task as completed and refreshes. Any other
                        // code, including a user cancel, is shown as a failure and reports
                        // nothing.
                        BaseResp.ErrCode.ERR_OK -> {
                            show("分享成功")
                            lifecycleScope.launch {
                                mViewModel.completedTask(taskId)
                                queryDayCompleted()
                                homeViewModel.userInfo()
                            }
                        }

                        else -> {
                            show("分享失败")
                        }
                    }
                    // Clearing the value stops a later observer from replaying the same response
                    // and reporting the task again, since LiveData hands its current value to each
                    // new observer.
                    WXEntryActivity.viewModel.baseResp_send_msg.value = null
                }
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.get_gold
    }

    /**
     * A QQ share succeeded: reports the task done and refreshes, the same route as a WeChat
     * ERR_OK. The toast is shown without waiting for the report.
     */
    override fun onComplete(response: Any?) {
        lifecycleScope.launch {
            mViewModel.completedTask(taskId)
            queryDayCompleted()
            homeViewModel.userInfo()
        }
        show("分享成功")
    }

    /**
     * A cancel only shows a message; the task stays unreported and its row keeps status 0.
     */
    override fun onCancel() {
        show("分享取消")
    }

    /**
     * A QQ error is only shown as a failure; the error details are not used.
     */
    override fun onError(error: UiError?) {
        show("分享失败")
    }

}
