/*
 * Shows one market's quote screen: a header with the current price, high, low, 24h amount and
 * change, and a chart area that switches between an intraday trend chart and K-line charts for
 * several intervals. onCreate sets up the title, tabs and charts, then starts the header fetch,
 * the single-market request and the first trend load. Choosing a tab picks the chart and interval;
 * dragging to a chart's left edge pages in older data through the same request methods with an end
 * time, which appends history instead of reloading. The header comes from a raw HTTP query on a
 * background thread, is parsed into topData, and is drawn on the UI thread by initTopView.
 */
package com.rallavik.huangjinkuaixun.ui.activity

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.alibaba.fastjson.JSON
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.BaseActivity
import com.rallavik.huangjinkuaixun.kline.TabLayout
import com.rallavik.huangjinkuaixun.kline.http.Api
import com.rallavik.huangjinkuaixun.kline.http.Apic
import com.rallavik.huangjinkuaixun.kline.http.Callback2D
import com.rallavik.huangjinkuaixun.kline.http.Resp
import com.rallavik.huangjinkuaixun.model.MarketData
import com.rallavik.huangjinkuaixun.model.OuterDiskData
import com.rallavik.huangjinkuaixun.model.QuotesInfoData
import com.sbai.chart.domain.KlineViewData
import com.sbai.chart.domain.TrendData
import com.sbai.chart.kline.KlineChart
import com.sbai.chart.trend.InfiniteTrendChart
import com.songbai.apparms.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_quotes_info.*
import org.jetbrains.anko.custom.async
import org.jetbrains.anko.uiThread
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.Random
import kotlin.io.readText

class QuotesInfoActivity : BaseActivity() {


    /**
     * Api.init runs before any request is built. mMarketData is lateinit, so it is assigned before
     * requestSingleMarket reads its code and exchangeCode. The last two calls match tab 0, so the
     * screen opens on the trend chart without a tab event.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quotes_info)
        Api.init(cacheDir, filesDir)
        initTitle()
        mMarketData = MarketData()
        initTabLayout()
        initCharts()
        getTopData()
        requestSingleMarket()
        showTrendView()
        requestTrendData(null)
    }

    /**
     * Maps tab position to chart and interval: 0 is the trend chart, 1 to 4 are minute K-lines
     * ("5", "15", "30", "60"), and 5 is the day K-line with dayLine set. Each selection reloads
     * from the newest data by passing a null end time. Reselecting a tab does nothing.
     */
    private val mOnTabSelectedListener = object : TabLayout.OnTabSelectedListener {

        override fun onTabSelected(tab: TabLayout.Tab) {
            when (tab.getPosition()) {
                0 -> {
                    showTrendView()
                    requestTrendData(null)
                }
                1 -> {
                    showKlineView(false)
                    requestKlineMarket("5", null)
                }
                2 -> {
                    showKlineView(false)
                    requestKlineMarket("15", null)
                }
                3 -> {
                    showKlineView(false)
                    requestKlineMarket("30", null)
                }
                4 -> {
                    showKlineView(false)
                    requestKlineMarket("60", null)
                }
                5 -> {
                    showKlineView(true)
                    requestKlineMarket("day", null)
                }
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
        }
    }


    /**
     * The screen title comes from the intent's "name" extra.
     */
    private fun initTitle() {
        val title = intent.getStringExtra("name")
        title_name.setTitle(title)


    }

    /**
     * The order of the tabs here fixes the positions that mOnTabSelectedListener switches on. The
     * listener is added only after all six tabs exist.
     */
    private fun initTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText(R.string.trend_chart))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.five_min_k))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.fifteen_min_k))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.thirty_min_k))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.sixty_min_k))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.day_k_line))
        tabLayout.addOnTabSelectedListener(mOnTabSelectedListener)
    }

    private fun showTrendView() {
        klineChart.visibility = View.GONE
        trendChart.visibility = View.VISIBLE
    }

    /**
     * The only difference between the minute tabs and the day tab is the K-line chart's dayLine
     * flag.
     */
    private fun showKlineView(dayLine: Boolean) {
        klineChart.visibility = View.VISIBLE
        klineChart.setDayLine(dayLine)
        trendChart.visibility = View.GONE
    }


    /**
     * Both charts get the same grid, scale and indicator settings. The listeners route chart
     * gestures back into the request methods.
     */
    private fun initCharts() {
        trendChart.settings = InfiniteTrendChart.Settings().apply {
            baseLines = 5
            numberScale = 2
            xAxis = 45  // 设置坐标轴宽度
            indexesType = 1  // 设置指标默认参数
            indexesEnable = true // 设置是否启用指标图表
            indexesBaseLines =  2 // 指标图表的基础网格行数
        }
        trendChart.onDragListener = object : InfiniteTrendChart.OnDragListener {

            // Reaching the oldest point requests data that ends at that point's time, which
            // requestTrendData then appends as history.
            override fun onArriveLeft(theLeft: TrendData) {
                requestTrendData(theLeft.time)
            }

            override fun onArriveRight(theRight: TrendData) {
                // Refreshes from the newest data only while the flag is set; a full load clears
                // it.
                if (mRefreshTrendWhenArriveRight) {
                    requestTrendData(null)
                }
            }

        }

        klineChart.settings = KlineChart.Settings().apply {
            baseLines =  5
            numberScale =  2
            xAxis =  45 // 设置坐标轴宽度
            indexesType =  1  // 设置指标默认参数
            indexesEnable =  true // 设置是否启用指标图表
            indexesBaseLines =  2 // 指标图表的基础网格行数
        }
        klineChart.onTouchLinesAppearListener = object : KlineChart.OnTouchLinesAppearListener {

            // While the touch lines are shown, the tab bar is hidden and klinePlane shows the
            // touched candle's open, high, low, close and time. INVISIBLE keeps the tab bar's
            // space, so the layout does not shift.
            override fun onAppear(data: KlineViewData, previousData: KlineViewData, isLeftArea: Boolean) {
                tabLayout.visibility = View.INVISIBLE
                klinePlane.visibility = View.VISIBLE
                klinePlane.setPrices(data.openPrice, data.maxPrice,
                        data.minPrice, data.closePrice)
                klinePlane.setDate(data.timeStamp)
            }

            override fun onDisappear() {
                tabLayout.visibility = View.VISIBLE
                klinePlane.visibility = View.INVISIBLE
            }

        }
    }

    /**
     * Replaces mMarketData with the server's record, but a non-empty name already held is kept in
     * place of the response's name.
     */
    private fun requestSingleMarket() {
        Apic.reqSingleMarket(mMarketData.code, mMarketData.exchangeCode)
                .tag(tag)
                .callback(object : Callback2D<Resp<MarketData>, MarketData>() {
                    override fun onRespSuccessData(data: MarketData) {
                        if (!TextUtils.isEmpty(mMarketData.name)) {
                            data.name = mMarketData.name
                        }
                        mMarketData = data
                    }
                })
                .fireFreely()
    }

    private var mRefreshTrendWhenArriveRight = false

    private var mRefreshKlineWhenArriveRight = false

    private fun requestTrendData(endTime: String?) {

        // Every call asks for the symbol picked for this screen, so paging extends the data
        // already shown. A null endTime stays null after Uri.encode.
        Apic.reqTrendData(symbol, "gate.io", Uri.encode(endTime))
                .tag("MarketDetailActivity")
                .callback(object : Callback2D<Resp<List<TrendData>>, List<TrendData>>() {
                    override fun onRespSuccessData(data: List<TrendData>) {

                        // The list is sorted into the element type's natural order before the
                        // chart sees it. An empty endTime means a first load, which replaces the
                        // chart's data. Otherwise the page is older history, and an empty page
                        // shows a no-more-data toast instead of changing the chart.
                        Collections.sort(data)
                        if (TextUtils.isEmpty(endTime)) {
                            trendChart.initWithData(data)
                            mRefreshTrendWhenArriveRight = false
                        } else {
                            if (data.isEmpty()) {
                                ToastUtil.showToast("没有更多数据了")
                            } else {
                                trendChart.addHistoryData(data)
                            }
                        }
                    }
                }).fireFreely()
    }

    /**
     * Must stay declared above symbol: property initializers run in declaration order, so code has
     * to exist when symbol picks from it.
     */
    var code = arrayOf("data_usdt",
            "btg_usdt",
            "eos_usdt",
            "dgd_usdt",
            "dash_usdt",
            "ltc_usdt",
            "btc_usdt",
            "mkr_usdt",
            "eth_usdt",
            "xmr_usdt",
            "zec_usdt",
            "neo_usdt")

    // One symbol from code, picked at random once, so the trend chart and every K-line tab show
    // the same market.
    private val symbol = code[getRandom(0, 11).toInt()]

    private fun requestKlineMarket(klineType: String, endTime: String?) {
        // The view's tag records the interval currently requested; an answer for another interval
        // arriving after a tab switch is dropped.
        klineChart.tag = klineType
        // Uses mExchangeCode and the shared symbol. The endTime handling below follows
        // requestTrendData, applied to klineChart.
        Apic.reqKlineMarket(symbol, mExchangeCode, klineType, Uri.encode(endTime))
                .tag("MarketDetailActivity")
                .callback(object : Callback2D<Resp<List<KlineViewData>>, List<KlineViewData>>() {
                    override fun onRespSuccessData(data: List<KlineViewData>) {
                        if (klineChart.tag != klineType) return
                        Collections.sort(data)
                        if (TextUtils.isEmpty(endTime)) {
                            klineChart.initWithData(data)
                            mRefreshKlineWhenArriveRight = false
                        } else {
                            if (data.isEmpty()) {
                                ToastUtil.showToast("没有更多数据了")
                            } else {
                                klineChart.addHistoryData(data)
                            }

                        }
                    }

                }).fireFreely()
    }


    /**
     * Draws nextInt(max), takes it modulo the range size, adds min and returns the result as a
     * String. For example, with min 0, max 11 and a draw of 7: 7 % 12 = 7, so the result is "7".
     */
    fun getRandom(min: Int, max: Int): String {
        return (Random().nextInt(max) % (max - min + 1) + min).toString()
    }

    private fun initAdapter() {
    }

    /**
     * Assigned in onCreate and later replaced by requestSingleMarket's response.
     */
    lateinit var mMarketData: MarketData
    var mExchangeCode = "gate.io"
    var type = 0
    /**
     * Each finished header fetch appends one parsed response; initTopView reads only the first.
     */
    var topData = mutableListOf<QuotesInfoData>()
    var listData = mutableListOf<OuterDiskData>()

    //顶部数据
    private fun getTopData() {
        // The intent's code is placed into the query string without encoding.
        val codeString = intent.getStringExtra("code")

        // Anko's async runs this block off the main thread; views are touched only inside
        // uiThread.
        async {
            val connection = URL("http://hq1.fc.quoteserver.example/query/current?product_code=" + codeString).openConnection() as HttpURLConnection
            connection.setRequestMethod("GET")
            val result: InputStream = try {
                connection.inputStream
            } catch (e: IOException) {
                // A failed request says so; the top panel stays empty.
                uiThread { ToastUtil.showToast("当前网络状态不太好！") }
                return@async
            }
            val reader = BufferedReader(InputStreamReader(result))
            val sb = StringBuffer()
            // use closes the reader, and the stream beneath it, after reading the whole body as
            // one string.
            sb.append(reader.use { it.readText() })
            // fastjson maps the response body onto QuotesInfoData.
            val data = JSON.parseObject(sb.toString(), QuotesInfoData::class.java)
            topData.add(data)
            uiThread {
                initTopView()
            }
        }

    }


    @SuppressLint("SetTextI18n")
    internal fun initTopView() {
        // Only the first parsed response is shown. data must be non-empty here, or [0] throws.
        nowNum.text = topData.get(0).data[0].current.toString()
        text_high.text = "高  " + topData.get(0).data[0].high
        text_low.text = "低  " + topData.get(0).data[0].low
        text_total_amount.text = "24h  " + topData.get(0).data[0].total_amount.toString()


        // The change is current minus y_close, computed through BigDecimal and converted back to
        // Double. It is shown green above zero, red below zero and black at zero. For current 105
        // and y_close 100, sub is 5.0 and updownNum shows "5.000".
        var sub = sub(topData.get(0).data[0].current, topData.get(0).data[0].y_close)
        if (sub > 0)
            updownNum.setTextColor(resources.getColor(R.color.textColorGreen))
        else if (sub < 0)
            updownNum.setTextColor(resources.getColor(R.color.red))
        else if (sub == 0.0) updownNum.setTextColor(resources.getColor(R.color.black))
        updownNum.setText(String.format("%.3f", sub))
        // The percentage takes the same difference, divides it by y_close to 4 decimal places and
        // shifts the point two places. For example, 5.0 / 100 gives 0.0500, then 5.00, shown as
        // "5.00%". A y_close of zero makes the division throw ArithmeticException.
        var updownPer = sub(topData.get(0).data[0].current, topData.get(0).data[0].y_close)
        // 比例换算为百分数
        var decimal = div(updownPer, topData.get(0).data[0].y_close).movePointRight(2)
        var divs = decimal.toDouble()
        if (divs > 0)
            updownper.setTextColor(resources.getColor(R.color.textColorGreen))
        else if (divs < 0)
            updownper.setTextColor(resources.getColor(R.color.red))
        else if (divs == 0.0) updownper.setTextColor(resources.getColor(R.color.black))
        updownper.setText(decimal.toString() + "%")


    }


    private fun getListViewData() {
        async {
        }
    }


    /**
     * 提供相对精确的除法运算。当发生除不尽的情况时，精确到小数点以后4位，
     * 以后的数字四舍五入。
     *
     * @param v1 被除数
     * @param v2 除数
     * @return 两个参数的商
     */
    private fun div(v1: Double, v2: Double): BigDecimal {

        // BigDecimal(Double) takes the double's exact binary value, so rounding half-up happens
        // only at the fourth decimal. The scale stays 4 even when the result is exact, for example
        // 1 / 4 gives 0.2500.
        return BigDecimal(v1).divide(BigDecimal(v2), 4, BigDecimal.ROUND_HALF_UP)

    }

    /**
     * Subtracts the exact binary values and converts the result back, giving the nearest double to
     * the true difference; for example, 105.0 - 100.0 gives 5.0.
     */
    private fun sub(v1: Double, v2: Double): Double {
        val b1 = BigDecimal(v1)
        val b2 = BigDecimal(v2)
        val b3 = b1.subtract(b2)
        return b3.toDouble()
    }

}
