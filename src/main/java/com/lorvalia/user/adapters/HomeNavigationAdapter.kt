/*
 * Supplies the five home tabs to a view pager from fragment instances created once with the
 * adapter, so each position always returns the same object. Location and refresh calls are
 * forwarded straight to those fields, reaching only the search, current-orders and activity tabs.
 */
package com.lorvalia.user.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.gms.maps.model.LatLng
import com.lorvalia.user.fragments.ActivityFragment
import com.lorvalia.user.fragments.CurrentOrdersFragment
import com.lorvalia.user.fragments.HomeFragment
import com.lorvalia.user.fragments.MenuFragment
import com.lorvalia.user.fragments.SearchFragment

class HomeNavigationAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val fragments = ArrayList<Fragment>()

    private val homeFragment = HomeFragment()
    private val searchFragment = SearchFragment()
    private val currentOrdersFragment = CurrentOrdersFragment()
    private val activityFragment = ActivityFragment()
    private val menuFragment = MenuFragment()

    init {
        fragments.clear()
        homeFragment.isAdded
        fragments.add(homeFragment)
        fragments.add(searchFragment)
        fragments.add(currentOrdersFragment)
        fragments.add(activityFragment)
        fragments.add(menuFragment)
    }

    /**
     * Positions follow the order added in init: home 0, search 1, current orders 2, activity 3,
     * menu 4.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    fun updateUserLocation(userLocation: LatLng) {
        searchFragment.updateUserLocation(userLocation)
    }

    /**
     * Only the current-orders and activity tabs are refreshed; the other tabs are left as they
     * are.
     */
    fun refreshFragments() {
        currentOrdersFragment.refreshPage()
        activityFragment.refreshPage()
    }
}
