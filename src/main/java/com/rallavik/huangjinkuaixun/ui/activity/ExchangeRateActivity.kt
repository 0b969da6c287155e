/*
 * Scrapes a news list page with Jsoup on a background thread and shows the items in a ListView.
 * onCreate builds an ArrayAdapter over listItem, opens a loading dialog and starts getData only
 * when online. getData parses the page, then on the UI thread closes the dialog and appends the
 * rows. A tap opens InfoDetailsActivity with the row's title, time, link and type.
 */
package com.rallavik.huangjinkuaixun.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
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

/**
 * The exchange-rate news column; the Int extra "type" (7) goes on to the article page.
 */
class ExchangeRateActivity : BaseActivity(), AdapterView.OnItemClickListener {

    private val path = "http://futures.eastmoney.com/a/chl.html"
    private var type = 0
    /**
     * The adapter is backed by this same list, so appending to it and calling notifyDataSetChanged
     * shows the new rows; it changes only on the UI thread.
     */
    var listItem = mutableListOf<OuterDiskData>()
    lateinit var myAdapter: ArrayAdapter<OuterDiskData>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outer_disk)
        type = intent.getIntExtra("type", 7)
        findViewById<TitleBar>(R.id.title_name).setTitle("汇率")
        myAdapter = object : ArrayAdapter<OuterDiskData>(this, R.layout.item_outer_disk, listItem) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Recycles convertView and reads listItem directly rather than through the
                // adapter.
                val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_outer_disk, parent, false)
                view.findViewById<TextView>(R.id.text_outerDisk_title).text = listItem[position].title
                view.findViewById<TextView>(R.id.text_outerDisk_time).text = listItem[position].time
                Glide.with(context).load(listItem[position].imageUrl).into(view.findViewById<ImageView>(R.id.image_outer_disk))
                return view
            }
        }
        val listView = findViewById<ListView>(R.id.listView)
        listView.adapter = myAdapter
        listView.onItemClickListener = this
        // Every path after this closes the dialog: the offline branch here, or either outcome of
        // getData.
        SmartDialog.solo(this, "数据加载中...").setCancelableOnTouchOutside(true).show()
        if (ConnectionState.getInstance().isNetworkConnected(this)) {
            getData()
        } else {
            SmartDialog.dismiss(this)
            ToastUtil.showToast("当前网络状态不太好！")
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // type goes as a string, e.g. 7 becomes "7", the same form RecyclerAdapter sends.
        Launcher.with(this, InfoDetailsActivity::class.java)
                .putExtra("title", listItem[position].title)
                .putExtra("time", listItem[position].time)
                .putExtra("content", listItem[position].infoUrl)
                .putExtra("type", type.toString())
                .execute()
    }

    private fun getData() {
        async {
            val document = try {
                // The 5000 ms timeout bounds both connect and read; timeouts and HTTP error
                // statuses surface as IOException.
                Jsoup.connect(path).timeout(5000).get()
            } catch (e: IOException) {
                // A failed request closes the loading dialog and says so.
                uiThread {
                    SmartDialog.dismiss(this@ExchangeRateActivity)
                    ToastUtil.showToast("当前网络状态不太好！")
                }
                return@async
            }
            // An li without its title and time paragraphs is skipped.
            val list = document.select("#newsListContent li").filterNot { it.select("div.text p").size < 3 }.map {
                // From div.text, the first p is the title, the third the time, and the first
                // link's href the article. A missing img or link yields an empty string, since
                // attr returns "" when absent.
                val text = it.select("div.text")
                OuterDiskData(it.select("div.image img").attr("src").trim(), text.select("p")[0].text().trim(),
                        text.select("p")[2].text().trim(), text.select("a").attr("href").trim())
            }
            uiThread {
                SmartDialog.dismiss(this@ExchangeRateActivity)
                // An empty result leaves both the list and the adapter untouched.
                if (list.isNotEmpty()) {
                    listItem.addAll(list)
                    myAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
