/*
 * Wires five bottom-bar TextViews to one container. A click calls show, which selects that tab's
 * view and shows its fragment while hiding the others, all in one transaction.
 */
package com.rallavik.huangjinkuaixun.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.BaseActivity
import com.rallavik.huangjinkuaixun.ui.fragment.BtFoundFragment
import com.rallavik.huangjinkuaixun.ui.fragment.BtHomeFragment
import com.rallavik.huangjinkuaixun.ui.fragment.BtLearnFragment
import com.rallavik.huangjinkuaixun.ui.fragment.BtMineFragment
import com.rallavik.huangjinkuaixun.ui.fragment.BtQuotesFragment

/**
 * The launcher: five tab pages behind a bottom bar, home first.
 */
class MainActivity : BaseActivity() {

    /**
     * Each page is a factory, so a fragment is built only on its first visit; the tab id, as a
     * string, is its fragment tag.
     */
    private val tabs = listOf(
            R.id.tab_home to { BtHomeFragment() },
            R.id.tab_quotes to { BtQuotesFragment() },
            R.id.tab_learn to { BtLearnFragment() },
            R.id.tab_found to { BtFoundFragment() },
            R.id.tab_mine to { BtMineFragment() })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        for ((id, _) in tabs) {
            findViewById<TextView>(id).setOnClickListener { show(id) }
        }
        // After recreation the FragmentManager restores the pages and their hidden states, so
        // nothing is added.
        if (savedInstanceState == null) show(R.id.tab_home)
    }

    // A page is made on its first visit and kept, hidden, while another shows.
    private fun show(tabId: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        for ((id, page) in tabs) {
            findViewById<TextView>(id).isSelected = id == tabId
            val fragment = supportFragmentManager.findFragmentByTag(id.toString())
            if (id == tabId && fragment == null) transaction.add(R.id.container, page(), id.toString())
            else if (id == tabId) transaction.show(fragment!!)
            else if (fragment != null) transaction.hide(fragment)
        }
        // commit runs asynchronously on the main thread, and quick taps queue their transactions
        // in order.
        transaction.commit()
    }
}
