/*
 * Shows a screen whose back navigation is turned off, so the only way on is the button, which pops
 * back to HomeVP. Each time the screen becomes visible, it reapplies StatusBarMode with true.
 */
package com.welrotix.photoutil.ui.login

import android.widget.Button
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.home.HomeVP
import com.zh.mvvmcore.StatusBarMode
import com.zh.mvvmcore.base.BaseFragment

class LoginSucess :BaseFragment(){
    override fun layoutId() = R.layout.login_sucess
    override fun initData() {

    }

    override fun initView() {
        canBack = false
        // The view is force-unwrapped, so this must run only after the fragment's view exists.
        this.view!!.findViewById<Button>(R.id.btnGo).setOnClickListener {
            this.popTo(HomeVP::class.java, false)
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        StatusBarMode(requireActivity(), true)
    }
}
