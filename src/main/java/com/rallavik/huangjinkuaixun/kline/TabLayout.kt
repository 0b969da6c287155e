/*
 * Builds tabs as equal-width TextViews in a horizontal LinearLayout and tracks one selected tab. A
 * click marks that tab bold and notifies the listeners.
 */
package com.rallavik.huangjinkuaixun.kline

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The chart tabs of the quote page: a row of text tabs, the first selected, one selected at a time.
 */
class TabLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val tabs = mutableListOf<Tab>()
    private val listeners = mutableListOf<OnTabSelectedListener>()
    private var selected: Tab? = null

    fun newTab() = Tab(TextView(context))

    fun addTab(tab: Tab) {
        // Position is the index at add time, e.g. the third tab gets 2; it stays -1 until the tab
        // is added.
        tab.position = tabs.size
        tabs.add(tab)
        tab.view.gravity = Gravity.CENTER
        // Padding is in pixels.
        tab.view.setPadding(0, 16, 0, 16)
        tab.view.setOnClickListener { selectTab(tab) }
        addView(tab.view, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // The first tab added selects itself at once, so listeners registered afterward never hear
        // that first selection.
        if (selected == null) selectTab(tab)
    }

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        listeners.add(listener)
    }

    private fun selectTab(tab: Tab) {
        val previous = selected
        // Clicking the current tab only reports a reselect; the typefaces stay as they are.
        if (previous == tab) {
            listeners.forEach { it.onTabReselected(tab) }
            return
        }
        selected = tab
        previous?.view?.typeface = Typeface.DEFAULT
        tab.view.typeface = Typeface.DEFAULT_BOLD
        // Unselected is reported before selected.
        if (previous != null) listeners.forEach { it.onTabUnselected(previous) }
        listeners.forEach { it.onTabSelected(tab) }
    }

    class Tab(val view: TextView) {
        internal var position = -1

        fun setText(resId: Int) = apply { view.setText(resId) }

        fun getPosition() = position
    }

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab)

        fun onTabUnselected(tab: Tab)

        fun onTabReselected(tab: Tab)
    }
}
