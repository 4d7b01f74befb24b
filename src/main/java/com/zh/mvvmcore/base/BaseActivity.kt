package com.zh.mvvmcore.base

import android.os.Bundle
import me.yokeyword.fragmentation.SupportActivity

/**
 * Activity base on Fragmentation: sets the layout, then runs initView and initData.
 */
abstract class BaseActivity : SupportActivity() {
    abstract fun layoutId(): Int
    abstract fun initView()
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before initView so view lookups there succeed; initData runs after the
        // views are ready.
        setContentView(layoutId())
        initView()
        initData()
    }
}
