/*
 * Shows a swipeable intro of full-screen images with a row of indicator dots, and routes onward
 * from a button shown on the last page. initView builds one ImageView per drawable in resIds,
 * hands them to the pager adapter, registers this activity as the page listener, then creates the
 * dots. onPageSelected keeps currentIndex and the dot images in step and swaps the dot row for the
 * button container on the final page. The button opens MainActivity when the stored "login" flag
 * is true, otherwise LoginActivity, then finishes this activity.
 */
package com.telveria.creditcard.view

import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.telveria.creditcard.R
import com.telveria.creditcard.adapter.GuideViewPagerAdapter
import com.telveria.creditcard.base.BaseActivity
import com.telveria.creditcard.util.PreferenceUtils
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_guide.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class GuideActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    private var views = ArrayList<View>()            //轮播图视图数组
    private var points = ArrayList<ImageView>()      //轮播点视图数组
    private val resIds =
        intArrayOf(R.mipmap.guide01, R.mipmap.guide02, R.mipmap.guide03)
    private var mAdapter: GuideViewPagerAdapter? = null    //视图页适配器
    private var currentIndex: Int = 0

    override fun initView() {
        // One params object is shared by every page image so each fills the pager; FIT_XY below
        // stretches the image to that size, ignoring its aspect ratio.
        val mParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        for (resId in resIds) {                   //循环创建视图并加入视图数组
            val imageView = ImageView(this)
            imageView.layoutParams = mParams
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            Glide.with(this).load(resId).into(imageView)
            views.add(imageView)
        }
        mAdapter = GuideViewPagerAdapter(views)
        mViewPager?.adapter = mAdapter             //设置适配器
        mViewPager?.addOnPageChangeListener(this)  //设置滑动监听
        initPoint()                             //初始化轮播点
        mBtnGuide?.onClick {
            // A missing "login" preference counts as logged out; finish() takes the intro off the
            // back stack so Back does not return here.
            if (PreferenceUtils.preferences.getBoolean("login", false)) {
                startActivity<MainActivity>()
            } else {
                startActivity<LoginActivity>()
            }
            finish()
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageSelected(position: Int) {
        currentIndex = position
        setCurDot()
        // With three images, position 2 is the last, so the dot row is hidden and mLlGuide shown;
        // paging back to 0 or 1 restores the dots.
        if (position == (views.size - 1)) {
            mLlGuide.visibility = View.VISIBLE
            mLLGuidePos.visibility = View.GONE
        } else {
            mLlGuide.visibility = View.GONE
            mLLGuidePos.visibility = View.VISIBLE
        }
    }

    private fun initPoint() { //初始化轮播点
        for (i in views.indices) {
            val imageView = ImageView(this)
            // Dots are sized in raw pixels with 5px padding, so they look smaller on denser
            // screens.
            val params = ViewGroup.LayoutParams(36, 36) // 单位px
            imageView.setPadding(5, 5, 5, 5)
            imageView.layoutParams = params
            points.add(imageView)
            mLLGuidePos.addView(imageView)
        }
        // Called once here so the first dot is highlighted before any page change fires.
        setCurDot()
    }

    private fun setCurDot() { //设置焦点轮播点
        for (i in points.indices) {
            if (i == currentIndex)
                points[i].setImageResource(R.mipmap.guide_current_pos)
            else
                points[i].setImageResource(R.mipmap.guide_common_pos)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_guide
    }

    override fun load() {

    }

    override fun initData() {

    }

    override fun initListener() {

    }

}
