/*
 * Hosts two news lists in a ViewPager with fixed tabs above it, the first from BtNewsMoreFragment
 * and the second from BtCourierFragment. The adapter reads pages and titles from two parallel
 * arrays by position, so the arrays must keep the same length and order.
 */
package com.rallavik.huangjinkuaixun.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.tabs.TabLayout
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.BaseActivity
import com.rallavik.huangjinkuaixun.ui.fragment.BtCourierFragment
import com.rallavik.huangjinkuaixun.ui.fragment.BtNewsMoreFragment

import kotlinx.android.synthetic.main.activity_news_more.*

class NewsMoreActivity : BaseActivity() {

    // Both arrays are filled in initView before the adapter exists, which the non-null assertion
    // in getItem relies on.
    private var mFragmentArrays = arrayOfNulls<Fragment>(2)
    private var mTabTitles = arrayOfNulls<String>(2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_more)
        initView()
    }

    @SuppressLint("WrongConstant")
    private fun initView() {
        mTabTitles[0] = "行业要闻"
        mTabTitles[1] = "新闻快讯"
        tablayout.tabMode = TabLayout.MODE_FIXED
        tablayout.setPadding(10, 10, 10, 10)
        mFragmentArrays[0] = BtNewsMoreFragment.newInstance()
        mFragmentArrays[1] = BtCourierFragment.newInstance()
        supportFragmentManager.apply {
            // Inside apply, this is the supportFragmentManager; the tabs are linked after the
            // adapter is set so that their labels come from getPageTitle.
            tab_viewpager.adapter = MyViewPagerAdapter(this)
            tablayout.setupWithViewPager(tab_viewpager)
        }
    }

    inner class MyViewPagerAdapter(fm: FragmentManager): androidx.fragment.app.FragmentPagerAdapter(fm){

        override fun getItem(position: Int): Fragment {
            return mFragmentArrays[position]!!
        }

        override fun getCount(): Int {
            return mFragmentArrays.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTabTitles[position]
        }
    }


}
