/*
 * Base activity that builds its view model through initVM during onCreate, then starts observing,
 * sets the content view, and calls initView and initData.
 */
package com.zh.mvvmcore.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

abstract class BaseVMActivity<VM : BaseViewModel> :AppCompatActivity(){
    lateinit var mViewModel: VM
    abstract fun initVM(): VM
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.mViewModel = initVM()
        startObserve()
        setContentView(layoutId())
        initView()
        initData()

    }

    abstract fun startObserve()
    abstract fun initData()
    abstract fun initView()
    /**
     * The default 0 is passed to setContentView unless a subclass overrides it.
     */
    open fun layoutId(): Int=0
}
