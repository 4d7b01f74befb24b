/*
 * Maps positions to the fragments in list, like FragmentAdapter. The difference is that pages not
 * shown are removed, and only their saved state is kept.
 */
package com.welrotix.photoutil.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

class FragmentStateAdapter(fm : FragmentManager, fragments : List<Fragment>) : FragmentStatePagerAdapter(fm) {

    var list = fragments
    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * All pages count as changed, so notifyDataSetChanged rebuilds them through getItem, which
     * picks up a reassigned list.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

}
