/*
 * Hosts two pages, Home and Info, in a ViewPager tied to a bottom navigation bar, and turns the
 * back key into a double-press exit. initView builds the page adapter, sets up the bar's icon
 * swapping, then links bar and pager. The bar's listener resets every item to its unselected icon
 * before marking the tapped one. current_time is the only state kept between back presses.
 */
package com.welrotix.photoutil.ui.home

import androidx.fragment.app.Fragment
import com.welrotix.photoutil.R
import com.welrotix.photoutil.adapter.FragmentAdapter
import com.welrotix.photoutil.ui.info.Info
import com.zh.mvvmcore.base.BaseFragment
import kotlinx.android.synthetic.main.home_v_p.*

class HomeVP : BaseFragment() {
    var current_time: Long = 0
    // Presses at 1000 and 2500 ms differ by 1500, under 2000, so the second one exits.
    val wait_time: Long = 2000

    override fun onBackPressedSupport(): Boolean {
        val time = System.currentTimeMillis() //获取当前时间
        if (time - current_time < wait_time) { //如果当前时间减去current_time的值小于阈值wait_time说明用户点击了两次
            requireActivity().finish()
        } else {
            current_time = time //否则更新current_time的时间
            show("\u518d\u6309\u4e00\u6b21\u9000\u51fa")
        }
        // Both branches consume the key, so a lone press never leaves the screen.
        return true
    }
    override fun initView() {

        // The list order sets the page order: Home is page 0 and Info is page 1.
        val fragments = arrayListOf<Fragment>(Home(),Info())
        val adapter = FragmentAdapter(childFragmentManager,fragments)
        viewPager.adapter = adapter

        initBNV()

        bottomNavigation.setupWithViewPager(viewPager,true)


    }

    override fun layoutId(): Int = R.layout.home_v_p
    override fun initData() {
    }


    private fun initBNV() {
        bottomNavigation.enableAnimation(false)
        bottomNavigation.setOnNavigationItemSelectedListener {
            // Resetting first leaves only the tapped item showing a selected icon.
            resetToDefaultIcon()
            when (it.itemId) {
                R.id.home -> {
                    it.setIcon(R.drawable.home_home_select)
                    true
                }
                R.id.me -> {
                    it.setIcon(R.drawable.home_me_select)
                    true
                }
                else -> false
            }
        }
        bottomNavigation.currentItem = 0
    }

    private fun resetToDefaultIcon() {
        val homeItem = bottomNavigation.menu.findItem(R.id.home)
        val meItem = bottomNavigation.menu.findItem(R.id.me)
        homeItem.setIcon(R.drawable.home_home_unselect)
        meItem.setIcon(R.drawable.home_me_unselect)
    }






}
