package com.zh.mvvmcore.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer

abstract class BaseVMFragment<VM : BaseViewModel> : BaseFragment() {


    lateinit var mViewModel: VM
    private var observing = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel = initVM()
        observing = false
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Observers are only attached once the view exists, since onSupportVisible can fire before
        // onViewCreated, and only once per view, since it fires each time the fragment shows.
        if (view != null && !observing) {
            if (this::mViewModel.isInitialized) {
                observing = true
                onStartObserve()
            } else {
                logg("警告 mViewModel未初始化 无法正确使用VM！")
            }
        }
    }

    abstract fun initVM(): VM

    open fun onStartObserve() {
        // Loading shows the spinner; a finished request shows success, or the error view plus its
        // message.
        mViewModel.requestStatus.observe(this, Observer {
            if (it.isLoading) {
                showLoading()
            } else {
                if (it.status)
                    showSuccess()
                else {
                    showError()
                    show(it.msg)
                }
            }
        })
        // Subclass observers are registered after the shared status observer.
        startObserve()

    }

    abstract fun startObserve()
}
