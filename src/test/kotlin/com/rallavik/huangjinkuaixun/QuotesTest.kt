/*
 * Drives the quote screens through Robolectric against what StandInServer answers: the product
 * list reached from the main tab, one product's top panel and trend, the candle tabs with their
 * touch panel, and paging of older trend points. quotePage opens a product page straight from an
 * intent, and touch and drag feed raw MotionEvents to a chart. Every check that depends on a
 * background load first goes through waitFor. Trend and candle answers hold at most two points,
 * the newest, because StandInServer keeps PAGE of them.
 */
package com.rallavik.huangjinkuaixun

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.rallavik.huangjinkuaixun.kline.KlinePlane
import com.rallavik.huangjinkuaixun.kline.TabLayout
import com.rallavik.huangjinkuaixun.ui.activity.MainActivity
import com.rallavik.huangjinkuaixun.ui.activity.QuotesInfoActivity
import com.sbai.chart.kline.KlineChart
import com.sbai.chart.trend.InfiniteTrendChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class QuotesTest : AppTest() {

    /**
     * Opens the page without the list, with the extras a list click would carry; the name extra is
     * the same string whatever code is given.
     */
    private fun quotePage(code: String = "AUTD") = launch(QuotesInfoActivity::class.java,
            Intent(context, QuotesInfoActivity::class.java).putExtra("code", code).putExtra("name", "黄金T+D"))

    /**
     * Down time and event time are both now, and y is fixed at 10, because the charts read only x
     * and the action.
     */
    private fun touch(view: View, action: Int, x: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 10f, 0))
    }

    /**
     * A drag here is only a down and an up, with no move between, which is enough because
     * InfiniteTrendChart compares just those two x values.
     */
    private fun drag(view: View, fromX: Float, toX: Float) {
        touch(view, MotionEvent.ACTION_DOWN, fromX)
        touch(view, MotionEvent.ACTION_UP, toX)
    }

    /**
     * The null theme gives the plain resource colours to compare with currentTextColor.
     */
    private fun color(id: Int) = context.resources.getColor(id, null)

    @Test
    fun listShowsTenProductsWithTheirQuotesAndChangeColours() {
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.tab_quotes).performClick()
        waitFor { main.findViewById<ListView>(R.id.listView) != null }
        val list = main.findViewById<ListView>(R.id.listView)
        // Waits for ten rows and for the last row's fourth text, its change percentage, to be
        // filled before any row is read.
        waitFor { list.adapter.count == 10 && texts(list.adapter.getView(9, null, list))[3].isNotEmpty() }
        // texts lists a row's TextViews depth first, so index 0 is the name and indexes 1 to 3
        // follow in layout order.
        val rows = (0 until 10).map { list.adapter.getView(it, null, list) }
        assertEquals(listOf("黄金T+D", "白银T+D", "迷你黄金", "黄金9999", "铂金9995", "美黄金", "美白银", "伦敦金", "伦敦银", "美原油"),
                rows.map { texts(it)[0] })
        assertEquals(listOf("黄金T+D", "105.5", "105.0", "5.00%"), texts(rows[0]))
        assertEquals(listOf("白银T+D", "107.5", "107.0", "-2.73%"), texts(rows[1]))
        assertEquals(listOf("迷你黄金", "120.5", "120.0", "0.00%"), texts(rows[2]))
        // A rise is green, a fall red, no change black, on the list as on the quote page.
        val change = rows.take(3).map { it.findViewById<TextView>(R.id.text_QuoteChange).currentTextColor }
        assertEquals(listOf(color(R.color.textColorGreen), color(R.color.red), color(R.color.black)), change)

        // Clicks the second product. next then opens the activity that the click started, whose
        // code extra must be that product's code.
        list.performItemClick(rows[1], 1, 1)
        val page = next(main) as QuotesInfoActivity
        assertEquals("AGTD", page.intent.getStringExtra("code"))
        val percent = page.findViewById<TextView>(R.id.updownper)
        // The percent text stays empty until the page's own load answers, so its colour is checked
        // only after that.
        waitFor { percent.text.isNotEmpty() }
        assertEquals(color(R.color.red), percent.currentTextColor)
    }

    @Test
    fun quotePageShowsTopPanelAndTrend() {
        val page = quotePage()
        val percent = page.findViewById<TextView>(R.id.updownper)
        val trend = page.findViewById<InfiniteTrendChart>(R.id.trendChart)
        waitFor { percent.text.isNotEmpty() && trend.data.isNotEmpty() }
        assertEquals(listOf("105.0", "高  107.0", "低  101.0", "24h  12000.0", "5.000", "5.00%"),
                listOf(R.id.nowNum, R.id.text_high, R.id.text_low, R.id.text_total_amount, R.id.updownNum, R.id.updownper)
                        .map { page.findViewById<TextView>(it).text.toString() })
        // There are exactly two points, oldest first, because StandInServer sorts the trend rows
        // by time and keeps the newest PAGE = 2.
        assertEquals(listOf("2026-12-15 09:31", "2026-12-15 09:32"), trend.data.map { it.time })
    }

    @Test
    fun klineTabAsksForItsKindAndTouchLinesShowThePricePanel() {
        val page = quotePage()
        val tabs = page.findViewById<TabLayout>(R.id.tabLayout)
        val kline = page.findViewById<KlineChart>(R.id.klineChart)
        val trend = page.findViewById<InfiniteTrendChart>(R.id.trendChart)
        waitFor { trend.data.isNotEmpty() }
        tabs.getChildAt(5).performClick()
        waitFor { kline.data.isNotEmpty() }
        // Candles of the symbol whose trend is shown: the first shown candle opens at
        // the trend's last price.
        assertEquals(trend.data[1].lastPrice, kline.data[0].openPrice, 0.0)
        // The chart's view tag names the kind that was asked for, and dayLine is switched on with
        // it.
        assertEquals("day", kline.tag)
        assertTrue(kline.dayLine)
        assertEquals(View.VISIBLE, kline.visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.trendChart).visibility)
        // Day candles are a day apart.
        assertEquals(86400000L, kline.data[1].timeStamp - kline.data[0].timeStamp)

        // This gives the chart a width of 1000. KlineChart then takes index (900 / 1000 ×
        // 2).toInt() = 1, so the touch lands on data[1], with data[0] as the previous candle, and
        // 900 is not under half the width.
        kline.layout(0, 0, 1000, 400)
        val plane = page.findViewById<KlinePlane>(R.id.klinePlane)
        // A down alone keeps the touch lines up; only an up or a cancel makes KlineChart call
        // onDisappear.
        touch(kline, MotionEvent.ACTION_DOWN, 900f)
        assertEquals(View.VISIBLE, plane.visibility)
        assertEquals(View.INVISIBLE, tabs.visibility)
        assertTrue(plane.text.startsWith("开 ${kline.data[1].openPrice}  高 ${kline.data[1].maxPrice}"))
        touch(kline, MotionEvent.ACTION_UP, 900f)
        assertEquals(View.VISIBLE, tabs.visibility)

        tabs.getChildAt(1).performClick()
        // The day candles stay in the chart until the new answer replaces them, so both the tag
        // and the spacing are awaited; 300000 ms is 5 × 60 × 1000.
        waitFor { kline.tag == "5" && kline.data[1].timeStamp - kline.data[0].timeStamp == 300000L }
        assertTrue(!kline.dayLine)
    }

    @Test
    fun draggingToTheLeftEdgePagesOlderTrendUntilNoneIsLeft() {
        val page = quotePage()
        val trend = page.findViewById<InfiniteTrendChart>(R.id.trendChart)
        waitFor { trend.data.size == 2 }
        // Moving right, from x 100 to x 500, makes InfiniteTrendChart report its left edge, the
        // oldest point, to the page.
        drag(trend, 100f, 500f)
        waitFor { trend.data.size == 3 }
        assertEquals("2026-12-15 09:30", trend.data[0].time)
        // The older point continues the shown symbol's series, which rises 0.5 a minute.
        assertEquals(trend.data[1].lastPrice - 0.5, trend.data[0].lastPrice, 0.0)
        // When a request carries endTime and nothing older is left, StandInServer answers code 200
        // with an empty list rather than its unknown-symbol error, so the page is expected to
        // toast and add nothing.
        drag(trend, 100f, 500f)
        waitFor { toast() == "没有更多数据了" }
        assertEquals(3, trend.data.size)
    }
}
