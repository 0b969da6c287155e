/*
 * Shows a list of news items scraped from one of two web pages, chosen by the numeric "type"
 * string extra: 5 loads the gold list and 2 the trading list. onCreate must run initView before
 * initAdapter and loadData, since both parse the typeString that initView sets. Each fetch
 * downloads the page on a background thread with Jsoup and collects the li entries under
 * #newsListContent into a work list. Then, on the UI thread, it closes the loading dialog and
 * copies the results into the list the adapter was given. Any other type value fetches nothing.
 */
package com.rallavik.huangjinkuaixun.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.adapter.RecyclerAdapter
import com.rallavik.huangjinkuaixun.base.BaseActivity
import com.rallavik.huangjinkuaixun.model.OuterDiskData
import com.rallavik.huangjinkuaixun.model.dapan_data
import com.rallavik.huangjinkuaixun.utils.ConnectionState
import com.songbai.apparms.utils.ToastUtil
import com.songbai.apparms.widget.TitleBar
import com.songbai.apparms.widget.dialog.SmartDialog
import org.jetbrains.anko.custom.async
import org.jetbrains.anko.uiThread
import org.jsoup.Jsoup
import java.io.IOException

class GoldFuturesActivity : BaseActivity() {

    lateinit var recyclerAdapter: RecyclerAdapter
    /**
     * Set by getData just before a fetch, and read by the background block when it connects.
     */
    private var path = ""

    private val pathGold = "http://futures.eastmoney.com/a/ahj.html"
    private val pathTradingSkills = "http://futures.eastmoney.com/a/cjyjq.html"//交易技巧
    private var typeString = ""

    /**
     * The plain lists are filled on the background thread. The Item lists are the ones passed to
     * RecyclerAdapter, and they are only appended to on the UI thread, just before
     * notifyDataSetChanged.
     */
    var listGold = mutableListOf<dapan_data>()
    var listGoldItem = mutableListOf<dapan_data>()
    var listTrading = mutableListOf<OuterDiskData>()
    var listTradingItem = mutableListOf<OuterDiskData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gold_futures)
        initView()
        initAdapter()
        loadDialog()
        loadData()
    }

    /**
     * Without a connection no request is made, and the dialog opened by loadDialog is closed here
     * instead.
     */
    private fun loadData() {
        if (ConnectionState.getInstance().isNetworkConnected(this)) {
            getData(typeString.toInt())
        } else {
            SmartDialog.dismiss(this)
            ToastUtil.showToast("当前网络状态不太好！")
        }
    }


    private fun initView() {
        // The extra must hold an integer string, because every later use calls toInt on it. For
        // example, "5" sets the gold title here and later routes to getGoldData.
        typeString = intent.getStringExtra("type")
        if (typeString.toInt() == 5) {//贵金属
            findViewById<TitleBar>(R.id.title_name).setTitle("贵重金属")
        } else if (typeString.toInt() == 2) {
            findViewById<TitleBar>(R.id.title_name).setTitle("交易方法")
        }
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<XRecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager
        findViewById<XRecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // Paging and pull-to-refresh are both off, so the list is filled once per load.
        findViewById<XRecyclerView>(R.id.recyclerView).setLoadingMoreEnabled(false)
        findViewById<XRecyclerView>(R.id.recyclerView).setPullRefreshEnabled(false)
    }

    private fun initAdapter() {
        // Both Item lists are handed over by reference; the fetch methods add to them later and
        // then notify this adapter.
        recyclerAdapter = RecyclerAdapter(this, listGoldItem, listTradingItem, typeString.toInt())
        findViewById<XRecyclerView>(R.id.recyclerView).adapter = recyclerAdapter
    }

    private fun loadDialog() {
        SmartDialog.solo(this, "数据加载中...").setCancelableOnTouchOutside(true).show()
    }


    private fun getData(type: Int) {
        if (type == 5) {//贵金属
            path = pathGold
            getGoldData()
        } else if (type == 2) {
            path = pathTradingSkills
            getTradingData()
        }
    }

    private fun getTradingData() {

        // Both lists are emptied before the fetch so that a repeated call does not append to old
        // results.
        listTrading.clear()
        listTradingItem.clear()
        async {
            val doc = try {
                // The request gives up after five seconds, and the timeout lands in the
                // IOException branch.
                Jsoup.connect(path).timeout(5 * 1000).get()
            } catch (e: IOException) {
                // A failed request closes the loading dialog and says so.
                uiThread {
                    SmartDialog.dismiss(this@GoldFuturesActivity)
                    ToastUtil.showToast("当前网络状态不太好！")
                }
                return@async
            }
            val parse = Jsoup.parse(doc.toString())
            // Only the HTML of the #newsListContent container is parsed again, so the li search
            // below sees no list items from the rest of the page.
            val document = Jsoup.parse(parse.select("#newsListContent").toString())
            val tag = document.getElementsByTag("li")

            for (item in tag) {
                val imgUrl = item.select("div.image").select("img").attr("src").trim()
                val text = item.select("div.text")
                val href = text.select("a").attr("href").trim()
                val select = text.select("p")
                // The title is p 0 and the time p 2 in div.text; an li without them is skipped.
                val title = select.getOrNull(0)?.text()?.trim() ?: continue
                val time = text.select("p").getOrNull(2)?.text()?.trim() ?: continue
                if (imgUrl.isEmpty()) {
                    listTrading.add(OuterDiskData("", title, time, href))
                } else {
                    listTrading.add(OuterDiskData(imgUrl, title, time, href))
                }

            }
            uiThread {
                // The loading dialog closes whether or not anything was parsed.
                SmartDialog.dismiss(this@GoldFuturesActivity)
                // If nothing was parsed, the adapter is left untouched.
                if (listTrading.size > 0) {
                    listTradingItem.addAll(listTrading)
                    recyclerAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun getGoldData() {

        // The gold lists are emptied before the fetch, as the trading lists are in getTradingData.
        listGold.clear()
        listGoldItem.clear()
        async {
            val doc = try {
                Jsoup.connect(path).timeout(5 * 1000).get()
            } catch (e: IOException) {
                // A failed request closes the loading dialog and says so.
                uiThread {
                    SmartDialog.dismiss(this@GoldFuturesActivity)
                    ToastUtil.showToast("当前网络状态不太好！")
                }
                return@async
            }
            val parse = Jsoup.parse(doc.toString())
            val document = Jsoup.parse(parse.select("#newsListContent").toString())
            val tag = document.getElementsByTag("li")

            for (item in tag) {
                // Each li needs a link holding two spans: the first is the time, the second the
                // title. An li without them is skipped.
                val a = item.select("a").first() ?: continue
                val url = a.attr("href").trim()
                val time = a.select("span").getOrNull(0)?.text() ?: continue
                val title = a.select("span").getOrNull(1)?.text() ?: continue
                // dapan_data is built from the link, then the time, then the title.
                listGold.add(dapan_data(url, time, title))
            }
            uiThread {
                SmartDialog.dismiss(this@GoldFuturesActivity)
                if (listGold.size > 0) {
                    listGoldItem.addAll(listGold)
                    recyclerAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
