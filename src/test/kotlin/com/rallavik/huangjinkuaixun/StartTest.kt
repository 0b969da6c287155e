/*
 * Builds MainActivity from the package's launch intent. It then checks that the container first
 * shows the home page, and that each bottom tab, once clicked, shows its own fragment and marks
 * itself selected.
 */
package com.rallavik.huangjinkuaixun

import com.rallavik.huangjinkuaixun.ui.activity.MainActivity
import com.rallavik.huangjinkuaixun.ui.fragment.BtFoundFragment
import com.rallavik.huangjinkuaixun.ui.fragment.BtHomeFragment
import com.rallavik.huangjinkuaixun.ui.fragment.BtLearnFragment
import com.rallavik.huangjinkuaixun.ui.fragment.BtMineFragment
import com.rallavik.huangjinkuaixun.ui.fragment.BtQuotesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun launcherShowsFiveTabsEachOpeningItsPage() {
        // The double bang fails the test when the manifest declares no launcher activity for the
        // package.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // single fails when no fragment, or more than one, is unhidden in the container, so pages
        // from earlier tabs must be hidden.
        assertTrue(activity.supportFragmentManager.fragments.single { it.id == R.id.container && !it.isHidden } is BtHomeFragment)
        // The order ends on home, so the loop also proves that a page shown before can be brought
        // back.
        val tabs = listOf(R.id.tab_quotes to BtQuotesFragment::class.java, R.id.tab_learn to BtLearnFragment::class.java,
                R.id.tab_found to BtFoundFragment::class.java, R.id.tab_mine to BtMineFragment::class.java,
                R.id.tab_home to BtHomeFragment::class.java)
        for ((tab, page) in tabs) {
            activity.findViewById<android.view.View>(tab).performClick()
            // A click's fragment change is applied only when the looper runs.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals(page, activity.supportFragmentManager.fragments.single { it.id == R.id.container && !it.isHidden }.javaClass)
            assertTrue(activity.findViewById<android.view.View>(tab).isSelected)
        }
    }
}
