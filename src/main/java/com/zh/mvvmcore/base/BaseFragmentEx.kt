package com.zh.mvvmcore.base

import me.yokeyword.fragmentation.SupportFragment

/**
 * The Fragmentation fragment that BaseFragment builds on.
 */
abstract class BaseFragmentEx : SupportFragment()
