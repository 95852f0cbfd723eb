/*
 * Pages through a fixed list of prepared views in a ViewPager. Each view is added on
 * instantiation, removed on destruction and returned as its own page key, which isViewFromObject
 * matches by identity.
 */
package com.telveria.creditcard.adapter

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View

/**
 * 引导页 ViewPager 适配器
 */
class GuideViewPagerAdapter(private val views: ArrayList<View>) : PagerAdapter() {

    override fun getCount(): Int {
        return views.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun destroyItem(container: View, position: Int, obj: Any) {
        (container as ViewPager).removeView(views[position])
    }

    override fun instantiateItem(container: View, position: Int): Any {
        if (position == views.size - 1) {
            views[position].setOnClickListener {

            }
        }
        (container as ViewPager).addView(views[position], 0)
        // The returned view is the key later handed to isViewFromObject and destroyItem.
        return views[position]
    }
}
