/*
 * Covers the news screens: the home list, the shortcuts that need a login, the list pages opened
 * with a type extra, the news-more pager, and how pages behave when the site is down or an article
 * is gone. Rows are compared as the texts they show; recyclerRows and listRows wait for the
 * background load first, and openArticle follows a row tap into InfoDetailsActivity and waits for
 * its content. Each list page passes the type it was opened with on to the article as a String.
 */
package com.rallavik.huangjinkuaixun

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rallavik.huangjinkuaixun.ui.activity.ExchangeRateActivity
import com.rallavik.huangjinkuaixun.ui.activity.GoldFuturesActivity
import com.rallavik.huangjinkuaixun.ui.activity.InfoDetailsActivity
import com.rallavik.huangjinkuaixun.ui.activity.LoginActivity
import com.rallavik.huangjinkuaixun.ui.activity.MainActivity
import com.rallavik.huangjinkuaixun.ui.activity.NewsMoreActivity
import com.rallavik.huangjinkuaixun.ui.activity.OuterDiskActivity
import com.rallavik.huangjinkuaixun.ui.fragment.BtCourierFragment
import com.rallavik.huangjinkuaixun.ui.fragment.BtNewsMoreFragment
import com.rallavik.huangjinkuaixun.utils.HjPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

class NewsTest : AppTest() {

    private fun recyclerRows(list: RecyclerView): List<List<String>> {
        // Waits before laying out, because an empty adapter would lay out no rows.
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(0, 0)
        // Laying out at 1000 by 2000 creates the row views whose texts are read.
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    private fun listRows(list: ListView): List<List<String>> {
        waitFor { list.adapter.count > 0 }
        // Rows are built through getView without laying out the list, so every item is covered,
        // not just those on screen.
        return (0 until list.adapter.count).map { texts(list.adapter.getView(it, null, list)) }
    }

    private fun openArticle(from: android.app.Activity, clickRow: () -> Unit): InfoDetailsActivity {
        clickRow()
        val article = next(from) as InfoDetailsActivity
        val content = article.findViewById<TextView>(R.id.text_content)
        // The article body comes from a background load; empty text means it has not arrived yet.
        waitFor { content.text.isNotEmpty() }
        return article
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun homeListRowOpensCngoldArticle() {
        val main = launch(MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("中国动态1：现货黄金小幅走高", "2026-12-15 09:10"), recyclerRows(list)[0])
        val article = openArticle(main) { list.getChildAt(1).performClick() }
        assertEquals("中国动态2：原油库存意外减少", text(article, R.id.text_title))
        assertEquals("　　原油库存意外减少。\n　　油价随之反弹。\n", text(article, R.id.text_content))
    }

    @Test
    fun shortcutsOpenLoginUntilLoggedInThenTheirPages() {
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.text_PreciousMetal).performClick()
        // Before a phone is stored, a shortcut opens LoginActivity instead of its page.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        HjPreference.get().phone = "17800000000"
        // Each shortcut maps to its page and the String type that page receives; the more text and
        // more image both lead to the same page with the same type.
        val expected = listOf(R.id.text_MessageDecision to (OuterDiskActivity::class.java to "4"),
                R.id.text_PreciousMetal to (GoldFuturesActivity::class.java to "5"),
                R.id.text_EandAMarket to (OuterDiskActivity::class.java to "6"),
                R.id.t_more to (NewsMoreActivity::class.java to "9"),
                R.id.image_more to (NewsMoreActivity::class.java to "9"))
        for ((id, target) in expected) {
            main.findViewById<View>(id).performClick()
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(target.first.name, intent.component!!.className)
            assertEquals(target.second, intent.getStringExtra("type"))
        }
        main.findViewById<View>(R.id.text_ExchangeRate).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ExchangeRateActivity::class.java.name, intent.component!!.className)
        // Exchange rate sends its type as an Int, so it is read with getIntExtra; getStringExtra
        // would return null for it.
        assertEquals(7, intent.getIntExtra("type", 0))
    }

    @Test
    fun outerDiskListRowOpensEastmoneyArticle() {
        val page = launch(OuterDiskActivity::class.java, Intent(context, OuterDiskActivity::class.java).putExtra("type", "6"))
        val list = page.findViewById<ListView>(R.id.listView)
        assertEquals(listOf("欧美市场一：美元指数回落", "12月15日 09:00"), listRows(list)[0])
        // Row 0 opens the first article, and the page's type travels on to the article.
        val article = openArticle(page) { list.performItemClick(null, 0, 0) }
        assertEquals("6", article.intent.getStringExtra("type"))
        assertEquals("美元指数回落，贵金属获得支撑。\n市场关注本周的利率决议。\n", text(article, R.id.text_content))
    }

    @Test
    fun outerDiskListWithTheSiteDownClosesItsDialogAndSaysSo() {
        // With StandInServer stopped every request fails; starting it again in finally keeps it
        // running for later tests even when an assertion here fails.
        StandInServer.stop()
        try {
            launch(OuterDiskActivity::class.java, Intent(context, OuterDiskActivity::class.java).putExtra("type", "6"))
            waitFor { toast() == "当前网络状态不太好！" }
            // The failure path closes the loading dialog as well as showing the toast.
            assertTrue(!ShadowDialog.getLatestDialog().isShowing)
        } finally {
            StandInServer.start()
        }
    }

    @Test
    fun preciousMetalListShowsTitlesAndOpensArticle() {
        val page = launch(GoldFuturesActivity::class.java, Intent(context, GoldFuturesActivity::class.java).putExtra("type", "5"))
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("黄金一：避险需求升温", "12-15 08:00"), recyclerRows(list)[0])
        val article = openArticle(page) { list.getChildAt(0).performClick() }
        assertEquals("5", article.intent.getStringExtra("type"))
        assertTrue(text(article, R.id.text_content).startsWith("美元指数回落"))
    }

    @Test
    fun tradingTipsListFromItsIntent() {
        // Type 2 makes GoldFuturesActivity show trading tips; which list loads follows from the
        // intent's type.
        val page = launch(GoldFuturesActivity::class.java, Intent(context, GoldFuturesActivity::class.java).putExtra("type", "2"))
        val rows = recyclerRows(page.findViewById(R.id.recyclerView))
        assertEquals(listOf("交易技巧一：美元指数回落", "12月15日 09:00"), rows[0])
        assertEquals(2, rows.size)
    }

    @Test
    fun newsMoreShowsEastmoneyAndHttpsCngoldPages() {
        val page = launch(NewsMoreActivity::class.java)
        val pager = page.findViewById<androidx.viewpager.widget.ViewPager>(R.id.tab_viewpager)
        // Only pages the pager has built have views; here both are built.
        val lists = page.supportFragmentManager.fragments.filter { it.view != null }.map { it.requireView().findViewById<ListView>(R.id.listView) }
        assertEquals(2, lists.size)
        assertEquals(listOf("行业要闻一：美元指数回落", "12月15日 09:00"), listRows(lists[0])[0])
        assertEquals(listOf("外盘速递1：现货黄金小幅走高", "2026-12-15 09:10"), listRows(lists[1])[0])
        // A page whose view is rebuilt, as the pager does with pages it lets go, loads its list anew.
        val courier = page.supportFragmentManager.fragments.first { it is BtCourierFragment }
        // Detach and attach drop and rebuild the fragment's view while the fragment itself stays.
        page.supportFragmentManager.beginTransaction().detach(courier).commitNow()
        page.supportFragmentManager.beginTransaction().attach(courier).commitNow()
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        // After the reload the list still has two rows, not four.
        assertEquals(2, listRows(courier.requireView().findViewById(R.id.listView)).size)
        // The https page came through Robolectric's Conscrypt.
        assertTrue(javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory().javaClass.name.startsWith("org.conscrypt"))
        // The pager moves to the second page before its row is tapped.
        pager.currentItem = 1
        val article = openArticle(page) { lists[1].performItemClick(null, 1, 1) }
        assertEquals("9", article.intent.getStringExtra("type"))
        assertTrue(text(article, R.id.text_content).contains("油价随之反弹"))
    }

    @Test
    fun leavingNewsMoreEarlyAndAGoneArticleEndTheirLoadsQuietly() {
        // The pages still get their lists when the screen was left before these arrived.
        val controller = Robolectric.buildActivity(NewsMoreActivity::class.java).setup()
        val fragments = controller.get().supportFragmentManager.fragments
        val news = fragments.first { it is BtNewsMoreFragment } as BtNewsMoreFragment
        val courier = fragments.first { it is BtCourierFragment } as BtCourierFragment
        // Taking the activity all the way down right after setup leaves the loads to finish with
        // no screen.
        controller.pause().stop().destroy()
        waitFor { news.listItem.isNotEmpty() && courier.listItem.isNotEmpty() }

        // An article address that gives no page ends in the network toast and a closed dialog.
        launch(InfoDetailsActivity::class.java, Intent(context, InfoDetailsActivity::class.java)
                .putExtra("type", "9").putExtra("content", "http://futures.cngold.org/zgdt/gone.html"))
        waitFor { toast() == "当前网络状态不太好！" }
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun exchangeRateListOpensArticle() {
        // Opened with an Int type, as the home shortcut sends it; the article then receives 7 as a
        // String.
        val page = launch(ExchangeRateActivity::class.java, Intent(context, ExchangeRateActivity::class.java).putExtra("type", 7))
        val list = page.findViewById<ListView>(R.id.listView)
        assertEquals(listOf("汇率二：金价震荡上行", "12月15日 10:30"), listRows(list)[1])
        val article = openArticle(page) { list.performItemClick(null, 1, 1) }
        assertEquals("7", article.intent.getStringExtra("type"))
        assertTrue(text(article, R.id.text_content).startsWith("金价在上行通道中震荡"))
    }
}
