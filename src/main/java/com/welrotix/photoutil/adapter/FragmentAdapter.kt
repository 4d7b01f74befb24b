/*
 * Gives a ViewPager the fragments in list by position, and the page count is the list size. Pages
 * that are not shown stay attached to the FragmentManager.
 */
package com.welrotix.photoutil.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentAdapter(fm: FragmentManager, fragments: List<Fragment>) : FragmentPagerAdapter(fm) {
    var list = fragments

    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * Marks every page as changed, so notifyDataSetChanged destroys and re-instantiates them all.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
