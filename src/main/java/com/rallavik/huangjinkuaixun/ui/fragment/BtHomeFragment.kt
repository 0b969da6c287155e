/*
 * Builds a home screen with a one-image banner from a local drawable, a row of shortcut tiles that
 * open other screens, and a vertical list filled with news items scraped from a web page.
 * onPostActivityCreated sets up the views and the adapter over listItem, shows the banner and a
 * loading dialog, then starts the load. getData parses the page off the main thread into listData.
 * Back on the UI thread it copies listData into listItem and refreshes the adapter. Every tile
 * click first checks a stored phone value and sends the user to login when it is blank.
 */
package com.rallavik.huangjinkuaixun.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.adapter.RecyclerAdapter
import com.rallavik.huangjinkuaixun.base.UniqueActivity
import com.rallavik.huangjinkuaixun.model.BannerData
import com.rallavik.huangjinkuaixun.model.OuterDiskData
import com.rallavik.huangjinkuaixun.model.dapan_data
import com.rallavik.huangjinkuaixun.ui.activity.ExchangeRateActivity
import com.rallavik.huangjinkuaixun.ui.activity.GoldFuturesActivity
import com.rallavik.huangjinkuaixun.ui.activity.LoginActivity
import com.rallavik.huangjinkuaixun.ui.activity.NewsMoreActivity
import com.rallavik.huangjinkuaixun.ui.activity.OuterDiskActivity
import com.rallavik.huangjinkuaixun.utils.ConnectionState
import com.rallavik.huangjinkuaixun.utils.HjPreference
import com.songbai.apparms.Launcher
import com.songbai.apparms.utils.ToastUtil
import com.songbai.apparms.widget.banner.HomeBanner
import com.songbai.apparms.widget.dialog.SmartDialog
import org.jetbrains.anko.custom.async
import org.jetbrains.anko.uiThread
import org.jsoup.Jsoup
import java.io.IOException

class BtHomeFragment :UniqueActivity.UniFragment(), View.OnClickListener {
    /**
     * Assigned in initAdapter. getData's UI-thread block calls notifyDataSetChanged on it, so
     * initAdapter must run before any load finishes.
     */
    lateinit var recyclerAdapter: RecyclerAdapter
    /**
     * listData is the buffer that the background parse writes into. listItem is the list the
     * adapter displays, and it is only changed on the UI thread.
     */
    var listData: MutableList<dapan_data> = mutableListOf()
    var listItem: MutableList<dapan_data> = mutableListOf()
    var list : MutableList<OuterDiskData>  =  ArrayList()

    private val path = "http://futures.cngold.org/zgdt/"  //数据来源

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bthome, container, false)
    }

    /**
     * initView sets the layout manager before initAdapter attaches the adapter. loadDialog runs
     * before loadData so the offline branch has a dialog to dismiss.
     */
    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        initView()
        initAdapter()
        addBanner()
        loadDialog()
        loadData()
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {

    }


    private fun loadData() {
        // activity!! throws if the fragment is detached at this point.
        if (ConnectionState.getInstance().isNetworkConnected(activity!!)) {
            getData()
        } else {
            SmartDialog.dismiss(activity!!)//无网络，关闭加载框
            ToastUtil.showToast("当前网络状态不太好！")
        }
    }

    //加载弹窗
    private fun loadDialog() {
        SmartDialog.solo(activity!!, "数据加载中...").setCancelableOnTouchOutside(true).show()
    }

    private fun addBanner() {
        val list = mutableListOf<BannerData>()
        list.add(BannerData(imageTranslateUri(R.drawable.ic_home_banner)))
        val banner: HomeBanner = requireView().findViewById(R.id.banner)
        banner.setHomeAdvertisement(list)
    }

    private fun imageTranslateUri(src: Int): String { //将本地图片转换成uri
        val imageUri = Uri.parse(
                "android.resource://" + resources.getResourcePackageName(src) + "/" + resources.getResourceTypeName(src) + "/" + resources.getResourceEntryName(
                        src
                )
        ).toString()
        return imageUri
    }


    //异步加载数据
    private fun getData() {
        // Both lists are emptied on the UI thread before the background work starts. The adapter
        // is not notified here, so rows from an earlier load stay on screen until the new result
        // arrives.
        listData.clear()
        listItem.clear()
          async {
            val document = try {
                // The request has a 5000 ms timeout. Only IOException is caught here.
                Jsoup.connect(path).timeout(5000).get()
            } catch (e: IOException) {
                // A failed request closes the loading dialog and says so.
                uiThread {
                    activity?.let { SmartDialog.dismiss(it) }
                    ToastUtil.showToast("当前网络状态不太好！")
                }
                return@async
            }
            // The fetched page is reparsed and every div.list_article is kept. Those divs are
            // joined into one HTML string so the next step collects the li elements of all of them
            // together.
            val data =
                    Jsoup.parse(document.toString()).select("div.list_article")//告诉jsoup去哪里读数据
                            .toString()//获取到数据进行字符串汇总
            val items = Jsoup.parse(data).getElementsByTag("li")
            for (j in items) {//读取title最新资讯左侧信息
                val a = j.select("a")
                // Elements.attr returns the value from the first matched anchor that has the
                // attribute, or an empty string when none has it, so a missing link or title
                // becomes "" rather than null.
                val link = a.attr("href").trim()
                val title = a.attr("title").trim()
                // The time is the second matching span; an li without it is skipped.
                val time =
                        j.select("div.btm").select(".clearfix").select("span").getOrNull(1)?.text()?.trim() ?: continue

                // The constructor order is link, time, title.
                listData.add(dapan_data(link, time, title))
            }
            uiThread {
                // The loading dialog is closed whether or not any item was parsed. The fragment
                // may have left its activity while the page loaded.
                activity?.let { SmartDialog.dismiss(it) }
                // When nothing was parsed, listItem stays empty from the earlier clear and no
                // refresh is issued.
                if (listData.size > 0) {
                    listItem.addAll(listData)
                    recyclerAdapter.notifyDataSetChanged()
                }
            }
        }
    }



    private fun initAdapter() {
        recyclerAdapter = RecyclerAdapter(activity, listItem,list, 9)
        val recyclerView: XRecyclerView = requireView().findViewById(R.id.recyclerView)
        recyclerView.adapter = recyclerAdapter
    }

    private fun initView() {
        val text_MessageDecision: LinearLayout =
                requireView().findViewById(R.id.text_MessageDecision)
        text_MessageDecision.setOnClickListener(this)
        val text_PreciousMetal: LinearLayout =
                requireView().findViewById(R.id.text_PreciousMetal)
        text_PreciousMetal.setOnClickListener(this)
        val text_EandAMarket: LinearLayout =
                requireView().findViewById(R.id.text_EandAMarket)
        text_EandAMarket.setOnClickListener(this)
        val text_ExchangeRate: LinearLayout =
                requireView().findViewById(R.id.text_ExchangeRate)
        text_ExchangeRate.setOnClickListener(this)
        val t_more: TextView = requireView().findViewById(R.id.t_more)
        t_more.setOnClickListener(this)
        val image_more: ImageView = requireView().findViewById(R.id.image_more)
        image_more.setOnClickListener(this)

        val recyclerView: XRecyclerView = requireView().findViewById(R.id.recyclerView)//列表
        // With pull-to-refresh and load-more both turned off, the list changes only through
        // getData.
        recyclerView.setPullRefreshEnabled(false)//关闭下拉刷新功能
        recyclerView.setLoadingMoreEnabled(false)//关闭上拉加载功能

        val layoutManager =
                LinearLayoutManager(activity)//每个recyclerView 必须指定布局管理者
        layoutManager.orientation = LinearLayoutManager.VERTICAL//将其设置为垂直方向
        recyclerView.layoutManager = layoutManager
        // This throws if the fragment has no activity.
        recyclerView.addItemDecoration(DividerItemDecoration(activity!!,DividerItemDecoration.VERTICAL))//添加item分割线
    }

    override fun onClick(v: View?) {

        // The login check comes before the when, so every clickable view here, including the two
        // "more" views, needs a non-blank phone.
        if (HjPreference.get().phone.isBlank()) {
            Launcher.with(this, LoginActivity::class.java).execute()
        } else {
        when (v?.id) {
            //消息定焦
            R.id.text_MessageDecision -> {
                // The destination tells its screen apart by the "type" extra, so tiles that share
                // an activity differ only by this value.
                Launcher.with(activity!!, OuterDiskActivity::class.java)
                        .putExtra("type", "4").execute()

            }

            //贵金属
            R.id.text_PreciousMetal -> {
                Launcher.with(activity!!, GoldFuturesActivity::class.java)
                        .putExtra("type", "5").execute()
            }
            //外盘
            R.id.text_EandAMarket -> {
                Launcher.with(activity!!, OuterDiskActivity::class.java)
                        .putExtra("type", "6").execute()
            }

            //汇率
            R.id.text_ExchangeRate-> {
                // This branch launches from the fragment rather than its activity, and it puts
                // "type" as the Int 7 while the other branches put strings.
                Launcher.with(this,ExchangeRateActivity::class.java)
                        .putExtra("type", 7).execute()
            }

            //点击最新行情
            R.id.t_more -> {
                // t_more and image_more open the same screen with the same extra, so either one
                // works as the "more" link.
                Launcher.with(activity!!, NewsMoreActivity::class.java)
                        .putExtra("type", "9").execute()
            }
            R.id.image_more -> {
                Launcher.with(activity!!, NewsMoreActivity::class.java)
                        .putExtra("type", "9").execute()
            }
        }
        }
    }

}
