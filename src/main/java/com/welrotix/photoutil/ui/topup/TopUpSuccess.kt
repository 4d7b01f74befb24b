/*
 * Shows the result of a top-up. Whenever the activity-scoped user info emits, it writes the gold
 * amount of the TopUpViewModel's curPrices and the user's current gold into two text views, and
 * the back button pops this fragment.
 */
package com.welrotix.photoutil.ui.topup

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.home.HomeViewModel
import com.zh.mvvmcore.base.BaseVMFragment

class TopUpSuccess : BaseVMFragment<TopUpViewModel>() {

    //用户信息viewModel
    val homeViewModel: HomeViewModel by activityViewModels()

    override fun layoutId(): Int {
        return R.layout.top_up_success
    }


    override fun initVM(): TopUpViewModel {
        // Taken from the activity scope, so curPrices set earlier in the same activity is visible
        // here.
        return activityViewModels<TopUpViewModel>().value
    }

    override fun initView() {
        //返回
        view!!.findViewById<Button>(R.id.btnBack).setOnClickListener {
            pop()
        }
    }

    override fun initData() {

    }

    override fun startObserve() {
        //用户信息
        homeViewModel.userInfo.observe(viewLifecycleOwner) {
            //充值了多少
            view!!.findViewById<TextView>(R.id.tvTopupAmount).text =
                "您刚刚充值了${mViewModel.curPrices?.gold}金币"
            //当前余额
            view!!.findViewById<TextView>(R.id.tvCurrentAmount).text = "${it.gold}"
        }
    }


}
