/*
 * Pages a fixed list of prebuilt fragments, taking each page's fragment and title from a
 * title-fragment pair. The page count is the list size, and position indexes straight into the
 * list.
 */
package com.norvaria.driver.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import kotlin.Pair

class NotificationPagerAdapter(supportFragmentManager: FragmentManager, private val pagers: List<Pair<String, Fragment>>) : FragmentPagerAdapter(supportFragmentManager) {
    override fun getItem(position: Int): Fragment {
        return pagers[position].second
    }

    override fun getCount(): Int {
        return pagers.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pagers[position].first
    }
}
