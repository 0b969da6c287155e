/*
 * Checks the learn and found tabs of MainActivity: the six-book list and a book page, the strategy
 * banner's page, and the talk banner's video list through to VideoActivity. main is launched
 * lazily by the first tab call. Each test opens its tab through tab, which waits for the tab to be
 * selected and the looper to settle, then returns the view of the one visible fragment.
 */
package com.rallavik.huangjinkuaixun

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rallavik.huangjinkuaixun.ui.activity.LearnInfoActivity
import com.rallavik.huangjinkuaixun.ui.activity.MainActivity
import com.rallavik.huangjinkuaixun.ui.activity.VideoActivity
import com.rallavik.huangjinkuaixun.ui.fragment.BtStrategyFragment
import com.rallavik.huangjinkuaixun.ui.fragment.TalkFragment
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LearnFoundTest : AppTest() {

    /**
     * JUnit makes a new instance for every test, so each test launches its own MainActivity.
     */
    private val main by lazy { launch(MainActivity::class.java) }

    // The page of a bottom tab, once shown.
    private fun tab(id: Int): View {
        main.findViewById<View>(id).performClick()
        waitFor { main.findViewById<View>(id).isSelected }
        // Idling runs the fragment transaction the click queued, so the shown page has its view.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // single throws unless exactly one unhidden fragment sits in the container, so a switch
        // that left two pages showing fails here.
        return main.supportFragmentManager.fragments.single { it.id == R.id.container && !it.isHidden }.requireView()
    }

    /**
     * A banner's first child is the item that gets tapped.
     */
    private fun banner(page: View, id: Int) = (page.findViewById<ViewGroup>(id)).getChildAt(0).performClick()

    @Test
    fun sixBooksEachOpeningItsPage() {
        val list = tab(R.id.tab_learn).findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        // A layout 3000 pixels tall leaves room for all six rows to be created as children.
        list.layout(0, 0, 1000, 3000)
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals(listOf("《日本蜡烛图技术》", "史蒂夫·尼森"), texts(list.getChildAt(1)))
        list.getChildAt(1).performClick()
        val book = next(main) as LearnInfoActivity
        // drop(1) leaves out the first text the page shows.
        assertEquals(listOf("书籍详情", "《日本蜡烛图技术》", "作者：史蒂夫·尼森", context.getString(R.string.learnSecond_authorInfo),
                context.getString(R.string.learnSecond_contentInfo)), texts(book.window.decorView).drop(1))
        val cover = book.findViewById<ImageView>(R.id.bookImage)
        // The cover loads asynchronously, so the test waits for a drawable.
        waitFor { cover.drawable != null }
    }

    @Test
    fun strategyBannerOpensTwoStrategies() {
        banner(tab(R.id.tab_found), R.id.banner_strategy)
        val page = next(main)
        val list = uniFragment(page).let { it as BtStrategyFragment; it.requireView().findViewById<ListView>(R.id.listView) }
        assertEquals(2, list.adapter.count)
        // getView with no convertView builds a fresh row that is read without being added to the
        // list.
        assertEquals("原油今日策略", list.adapter.getView(0, null, list).findViewById<TextView>(R.id.text_title).text)
    }

    @Test
    fun talkBannerListsVideosAndAVideoPageFindsItsVideo() {
        banner(tab(R.id.tab_found), R.id.banner_talk)
        val talk = next(main)
        val fragment = uniFragment(talk) as TalkFragment
        val list = fragment.requireView().findViewById<ListView>(R.id.listView)
        // TalkFragment fills its list from a background load, so the count is awaited.
        waitFor { list.adapter.count == 2 }
        assertEquals(listOf("名家说：如何看K线", "2026-12-15"), texts(list.adapter.getView(1, null, list)))
        // Position 1 is the second entry, whose absolute link arrives as infoUrl.
        list.performItemClick(null, 1, 1)
        val video = next(talk) as VideoActivity
        assertEquals("http://www.fxsola.com/video/v2.html", video.intent.getStringExtra("infoUrl"))
        val player = video.findViewById<JCVideoPlayerStandard>(R.id.video_view)
        // The player address is known only after VideoActivity reads the video page, so it is
        // awaited.
        waitFor { player.url != null }
        assertEquals("http://www.fxsola.com/uploads/talk2.mp4", player.url)
        assertEquals("名家说：如何看K线", video.findViewById<TextView>(R.id.text_video_title).text)
    }
}
