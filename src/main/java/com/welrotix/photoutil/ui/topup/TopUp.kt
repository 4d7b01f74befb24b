/*
 * Shows the top-up price tiers and lets the user pay for the selected tier through WeChat or
 * Alipay. The tiers are loaded once into PricesAdapter. The pay button reads the adapter's
 * selection and branches on whichever payment option is checked. A WeChat payment launches a mini
 * program and finishes later, when WXEntryActivity's shared LiveData delivers the result to the
 * observer in startObserve. An Alipay payment fetches payment data from the view model and hands
 * it to AdaPay, whose callback finishes the flow. Both paths share mViewModel.isTopUpFinish: it is
 * reset before each attempt, so the refresh and navigation on success run at most once per
 * attempt.
 */
package com.welrotix.photoutil.ui.topup

import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrelia.android.adapay.AdaPay
import com.selrelia.android.adapay.bean.ResponseCode
import com.welrotix.photoutil.App
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.gold.GetGold
import com.welrotix.photoutil.ui.home.HomeViewModel
import com.welrotix.photoutil.ui.topup.adapter.PricesAdapter
import com.welrotix.photoutil.ui.widget.ImageRadioView
import com.welrotix.photoutil.utils.PayHelper
import com.welrotix.photoutil.utils.UserHelper
import com.welrotix.photoutil.utils.Utils
import com.welrotix.photoutil.utils.ZLog
import com.welrotix.photoutil.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.umeng.analytics.MobclickAgent
import com.zh.mvvmcore.base.BaseVMFragment

import kotlinx.coroutines.launch

class TopUp : BaseVMFragment<TopUpViewModel>() {
    override fun layoutId() = R.layout.top_up

    /**
     * Scoped to the activity, so the user info shown here is the same instance that the
     * post-payment refresh updates.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()

    /**
     * onceGold is read only once, on first access to the adapter. If userInfo has not loaded yet,
     * the adapter receives null, and later updates never reach it.
     */
    private val adapter: PricesAdapter by lazy { PricesAdapter(homeViewModel.userInfo.value?.onceGold) }

    override fun initView() {
        // WeChat starts out checked so a method is preselected. The two listeners below check
        // their own option and uncheck the other to keep the choice exclusive.
        requireView().findViewById<ImageRadioView>(R.id.cash_wechat).setCheck(true)
        requireView().findViewById<ImageRadioView>(R.id.cash_wechat).myview.setOnClickListener {
            requireView().findViewById<ImageRadioView>(R.id.cash_wechat).setCheck(true)
            requireView().findViewById<ImageRadioView>(R.id.cash_alipay).setCheck(false)
        }
        requireView().findViewById<ImageRadioView>(R.id.cash_alipay).myview.setOnClickListener {
            requireView().findViewById<ImageRadioView>(R.id.cash_alipay).setCheck(true)
            requireView().findViewById<ImageRadioView>(R.id.cash_wechat).setCheck(false)
        }


        requireView().findViewById<Button>(R.id.btnPay).setOnClickListener {
            payMoney()
        }

        // Besides opening GetGold, this records an analytics event tagged with the source of the
        // task entry.
        requireView().findViewById<ConstraintLayout>(R.id.clFree).setOnClickListener {
            start(GetGold(), 2)
            MobclickAgent.onEventObject(
                requireContext(),
                "start_task",
                hashMapOf<String,Any>("来源" to "充值页面获取金币(做任务)")
            )
        }

    }

    /**
     * The adapter must be attached before getPrices fills it.
     */
    override fun initData() {
        initAdapter()
        getPrices()
    }

    // 充值档位
    private fun getPrices() {
        // The loading dialog covers only the request. On failure, pop leaves the page. On success
        // with null data, the list stays empty, and payMoney then returns early.
        lifecycleScope.launch {
            loadingDialog.show()
            val response = mViewModel.getPrices()
            loadingDialog.dismiss()
            if (response.success) {
                response.data?.let {
                    adapter.setNewInstance(it)
                }
            } else {
                pop()
            }
        }
    }

    // 支付
    private fun payMoney(
    ) {
        lifecycleScope.launch {
            // Nothing to pay for until a tier is loaded.
            if (adapter.selectPosition !in adapter.data.indices) return@launch
            MobclickAgent.onEventObject(
                requireContext(),
                "topup",
                hashMapOf<String,Any>(
                    "pay_money" to adapter.data[adapter.selectPosition].money.toString(),
                    "price_id" to adapter.data[adapter.selectPosition].id.toString(),
                    "pay_title" to adapter.data[adapter.selectPosition].name.toString()
                )
            )
            // selectPosition indexes a loaded tier, as checked above.
            val selectedPrice = adapter.data[adapter.selectPosition]
            // This is stored before the method branch, so curPrices holds the tier even when no
            // payment starts, for example when the app is missing.
            mViewModel.curPrices = adapter.data[adapter.selectPosition]
            // WeChat is checked first, so it wins if both options report checked. If neither is
            // checked, the final else prompts for a method.
            if (requireView().findViewById<ImageRadioView>(R.id.cash_wechat).getIsCheck()
            ) {
                // The app is detected by its package name before any dialog is shown or any flag
                // is reset.
                if (!Utils.checkApkExist(requireContext(), "com.tencent.mm")) {
                    show("请先安装微信")
                } else {
                    loadingDialog.show()
                    // Clearing the flag lets the WeChat observer accept exactly one result for
                    // this attempt.
                    mViewModel.isTopUpFinish = false
                    // Example: for a tier with name X, money 6 and id 3, the path ends in
                    // pay_title=X&pay_money=6&price_id=3&platformId=1.
                    val path =
                        "/pages/goods/goods?token=${UserHelper.token()}&pay_title=${selectedPrice.name}&pay_money=${selectedPrice.money}&price_id=${selectedPrice.id}&platformId=1"
                    // A false return means nothing was launched, so the dialog is dismissed here.
                    // On true, the dialog stays open until the WXEntryActivity response reaches
                    // startObserve.
                    if (!PayHelper.launch_miniProgram(
                            requireActivity(),
                            App.WX_MINIPRORAM,
                            App.WX_APPID,
                            path
                        )
                    ) {
                        loadingDialog.dismiss()
                        show("支付失败")
                    }
                }

            } else if (requireView().findViewById<ImageRadioView>(R.id.cash_alipay).getIsCheck()
            ) {
                if (!Utils.checkApkExist(requireContext(), "com.eg.android.AlipayGphone")) {
                    show("请先安装支付宝")
                } else {
                    loadingDialog.show()
                    mViewModel.isTopUpFinish = false
                    // selectedPrice.id must be non-null here, or this throws before any payment starts.
                    val response = mViewModel.payMoney(4, selectedPrice.id!!, 8)
                    // A failed request only closes the dialog; no message is shown on this branch.
                    if (response.success) {
                        val data = response.data
                        if (data != null) {
                            try {
                                // The callback's UI work is wrapped in view?.post, which runs it
                                // on the main thread and drops it if the view is already gone.
                                AdaPay.doPay(
                                    requireActivity(),
                                    data.extendedParameters?.payInfo
                                ) { payResult ->
                                    ZLog("-----------------payResult" + payResult.resultCode)
                                    // On success, user info is refreshed and TopUpSuccess replaces
                                    // this page. The flag check keeps a second delivery from
                                    // repeating this.
                                    if (payResult.resultCode == ResponseCode.SUCCESS) {//支付成功
                                        view?.post {
                                            loadingDialog.dismiss()
                                            if (!mViewModel.isTopUpFinish) {
                                                homeViewModel.userInfo()
                                                startWithPop(TopUpSuccess())
                                                mViewModel.isTopUpFinish = true
                                            }
                                        }
                                    } else {
                                        // Failure also sets the flag, so any later success report
                                        // for this attempt is ignored.
                                        view?.post {
                                            loadingDialog.dismiss()
                                            mViewModel.isTopUpFinish = true
                                            show("支付失败")
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                loadingDialog.dismiss()
                                show("支付失败")
                            }
                        } else {
                            loadingDialog.dismiss()
                            show("支付失败")
                        }
                    } else {
                        loadingDialog.dismiss()
                    }
                }
            } else {
                show("请选择支付方式")
            }
        }

    }


    override fun startObserve() {
        // When the value is null, both labels show the text null, because toString is called on a
        // nullable.
        homeViewModel.userInfo.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.tvGold).text = it?.gold.toString()
            requireView().findViewById<TextView>(R.id.tvOneGold).text =
                "每次服务消耗${it?.onceGold}金币"
        }

        // Any BaseResp closes the dialog, but only mini-program responses are acted on. A null or
        // any non-BaseResp value fails the is check and is ignored.
        WXEntryActivity.viewModel.baseResp_launch_mini_program.observe(this) {
            if (it is BaseResp) {
                loadingDialog.dismiss()
                if (it.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                    // The result is judged only by exact equality of extMsg with paySuccess; any
                    // other extMsg counts as failure.
                    if ((it as WXLaunchMiniProgram.Resp).extMsg == "paySuccess") {//支付成功
                        view?.post {
                            if (!mViewModel.isTopUpFinish) {
                                homeViewModel.userInfo()
                                startWithPop(TopUpSuccess())
                                mViewModel.isTopUpFinish = true
                            }
                        }
                    } else {
                        view?.post {
                            mViewModel.isTopUpFinish = true
                            show("支付失败")
                        }
                    }
                }
                // Clearing the shared value keeps the same response from being handled again when
                // a new observer attaches. The resulting null emission is skipped by the is check.
                WXEntryActivity.viewModel.baseResp_launch_mini_program.value = null
            }
        }


    }

    // 充值档位列表
    private fun initAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }

    /**
     * The view model is scoped to the activity, so curPrices and isTopUpFinish outlive this
     * fragment and carry over when the page is reopened in the same activity.
     */
    override fun initVM(): TopUpViewModel {
        return activityViewModels<TopUpViewModel>().value
    }
}
