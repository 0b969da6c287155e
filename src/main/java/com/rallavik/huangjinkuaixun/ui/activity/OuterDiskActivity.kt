/*
 * Shows a list of news items scraped from one of two web pages, chosen by the numeric "type"
 * intent extra, and opens InfoDetailsActivity for a tapped row. onCreate sets the title from the
 * type and binds MyAdapter to listItem. It then shows a loading dialog and, when the network is
 * connected, fetches and parses the page on a background thread. Rows are built in listData off
 * the UI thread and copied into listItem on the UI thread. listItem is the one list that both the
 * adapter and onItemClick read. The dialog is dismissed on each way out of loading: no network, a
 * failed request, or a finished parse.
 */
package com.rallavik.huangjinkuaixun.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.BaseActivity
import com.rallavik.huangjinkuaixun.model.OuterDiskData
import com.rallavik.huangjinkuaixun.utils.ConnectionState
import com.songbai.apparms.Launcher
import com.songbai.apparms.utils.ToastUtil
import com.songbai.apparms.widget.TitleBar
import com.songbai.apparms.widget.dialog.SmartDialog

import org.jetbrains.anko.custom.async
import org.jetbrains.anko.uiThread

import org.jsoup.Jsoup
import java.io.IOException

class OuterDiskActivity : BaseActivity(), AdapterView.OnItemClickListener {

    lateinit var myAdapter: MyAdapter
    private var path: String = ""
    //外盘期开
    private val path_OuterDisk = "http://futures.eastmoney.com/news/cwpsd.html"
    //进阶知识
    private val path_AdvancedKnowledge = "http://futures.eastmoney.com/a/cjczs.html"
    private var typeString: String = ""
    /**
     * Filled on the background thread during parsing and never shown directly.
     */
    var listData: MutableList<OuterDiskData> = ArrayList()
    /**
     * The same instance is handed to MyAdapter, so it must be changed in place, not reassigned, or
     * the list view stops seeing updates.
     */
    var listItem: MutableList<OuterDiskData> = ArrayList()

    /**
     * position indexes listItem directly, which matches the rows because the adapter shows that
     * same list; the type extra is passed on unchanged.
     */
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
        Launcher.with(this, InfoDetailsActivity::class.java)
                .putExtra("title", listItem[position].title)
                .putExtra("time", listItem[position].time)
                .putExtra("content", listItem[position].infoUrl)
                .putExtra("type", typeString)
                .execute()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outer_disk)
        // The adapter must exist before loadData, because the background task calls
        // notifyDataSetChanged on it; the dialog is shown first because loadData may dismiss it at
        // once.
        initView()
        initAdapter()
        loadDialog()
        loadData()
    }

    private fun initView() {
        // The caller must pass "type" as a numeric string, since it is parsed with toInt here and
        // in loadData; only 6 and 4 change the title.
        typeString = intent.getStringExtra("type")
        if (typeString.toInt() == 6) {
            findViewById<TitleBar>(R.id.title_name).setTitle("欧美市场")
        } else if (typeString.toInt() == 4) {
            findViewById<TitleBar>(R.id.title_name).setTitle("消息决策")
        }
        val listView = findViewById<ListView>(R.id.listView)
        listView.setOnItemClickListener(this)
    }

    private fun loadData() {
        if (ConnectionState.getInstance().isNetworkConnected(this)) {
            getData(typeString.toInt())
        } else {
            SmartDialog.dismiss(this)
            ToastUtil.showToast("当前网络状态不太好！")
        }
    }

    private fun initAdapter() {
        myAdapter = MyAdapter(listItem, this)
        val listView = findViewById<ListView>(R.id.listView)
        listView.adapter = myAdapter
    }

    private fun loadDialog() {
        SmartDialog.solo(this, "数据加载中...")
                .setCancelableOnTouchOutside(true)
                .show()
    }

    /**
     * Only 6 and 4 select a page; any other type leaves path as it was.
     */
    private fun getData(type: Int) {
        // Both lists are emptied so a repeat call does not append to old rows.
        listData.clear()
        listItem.clear()
        if (type == 6) {
            path = path_OuterDisk
        } else if (type == 4) {
            path = path_AdvancedKnowledge
        }
        async {
            val doc = try {
                Jsoup.connect(path).timeout(5000).get().toString()
            } catch (e: IOException) {
                // A failed request closes the loading dialog and says so.
                uiThread {
                    SmartDialog.dismiss(this@OuterDiskActivity)
                    ToastUtil.showToast("当前网络状态不太好！")
                }
                return@async
            }
            val document = Jsoup.parse(doc)
            // The matched container is turned back into HTML and parsed again, so the li search
            // below only sees items inside #newsListContent.
            val listElement = document.select("#newsListContent").toString()
            val listDocument = Jsoup.parse(listElement)
            val elelements = listDocument.getElementsByTag("li")
            //此处listData的作用是将数据转换成相应的实体类
            //listData分以下三步处理：1、清空数据 2、添加实体类 3、在此数据完成后存入listItem中做显示
            for (element in elelements) {
                //标题图片
                //标题
                //时间
                //链接
                val image = element.select("div.image").select("img").attr("src").trim()
                val elements = element.select("div.text")
                // attr on a selection returns the value from the first matching element that has
                // it, so an item with several links keeps the first href.
                val url = elements.select("a").attr("href").trim()
                // Index 0 of the p elements under div.text is the title and index 2 the time; an
                // li without them is skipped.
                val title = elements.select("p").getOrNull(0)?.text()?.trim() ?: continue
                val time = elements.select("p").getOrNull(2)?.text()?.trim() ?: continue
                if (image.isEmpty()) {
                    listData.add(OuterDiskData("", title, time, url))
                } else {
                    listData.add(OuterDiskData(image, title, time, url))
                }
            }
            uiThread {
                SmartDialog.dismiss(this@OuterDiskActivity)
                //此处加载数据
                if (listData.size > 0) {
                    listItem.addAll(listData)
                    myAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Reads the activity's listItem by reference, so the count and rows follow changes to that
     * list once notifyDataSetChanged is called.
     */
    class MyAdapter(var listItem: MutableList<OuterDiskData>,
                    val context: OuterDiskActivity) : BaseAdapter() {

        override fun getItem(position: Int): Any {
            return listItem[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return listItem.size
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
            lateinit var convertView: View
            val viewHolder: ViewHolder
            // A new row is inflated and its ViewHolder stored in the tag only when no recycled
            // view is given; a recycled view reuses its holder and skips the findViewById lookups.
            if (view == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_outer_disk, null)
                viewHolder = ViewHolder(convertView)
                convertView.tag = viewHolder
            } else {
                convertView = view
                viewHolder = convertView.tag as ViewHolder
            }
            viewHolder.text_outerDisk_title.text = listItem[position].title
            viewHolder.text_outerDisk_time.text = listItem[position].time
            Glide.with(context).load(listItem[position].imageUrl).into(viewHolder.image_outer_disk)
            return convertView
        }

        class ViewHolder(viewItem: View) {
            var text_outerDisk_title: TextView = viewItem.findViewById(R.id.text_outerDisk_title)
            var text_outerDisk_time: TextView = viewItem.findViewById(R.id.text_outerDisk_time)
            var image_outer_disk: ImageView = viewItem.findViewById(R.id.image_outer_disk)
        }
    }
}
