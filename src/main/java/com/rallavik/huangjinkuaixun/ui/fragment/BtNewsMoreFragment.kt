/*
 * Downloads a news listing page on a worker thread, scrapes each list entry's image, link, title
 * and time with Jsoup, and shows the entries in a ListView whose rows open a detail screen when
 * tapped. After the activity is created, the adapter is built first, then the loading dialog is
 * shown, then the load starts. Parsed entries collect in listData off the UI thread and are copied
 * into listItem, the list the adapter shares by reference, only on the UI thread. Each load path
 * closes the dialog: no network, a failed request, or finished parsing.
 */
package com.rallavik.huangjinkuaixun.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.UniqueActivity
import com.rallavik.huangjinkuaixun.model.OuterDiskData
import com.rallavik.huangjinkuaixun.ui.activity.InfoDetailsActivity
import com.rallavik.huangjinkuaixun.utils.ConnectionState
import com.songbai.apparms.Launcher
import com.songbai.apparms.utils.ToastUtil
import com.songbai.apparms.utils.Utils
import com.songbai.apparms.widget.dialog.SmartDialog

import org.jetbrains.anko.custom.async
import org.jetbrains.anko.uiThread
import org.jsoup.Jsoup
import java.io.IOException

class BtNewsMoreFragment : UniqueActivity.UniFragment(), AdapterView.OnItemClickListener {

    companion object {
        fun newInstance(): Fragment {
            return BtNewsMoreFragment()
        }
    }

    /**
     * Set in initAdapter; results arriving later rely on it already existing.
     */
    lateinit var myAdapter: MyAdapter
    private var path = "http://futures.eastmoney.com/a/cqhdd.html"
    /**
     * Worker-thread buffer, kept apart from listItem so the adapter's list changes only on the UI
     * thread.
     */
    var listData = mutableListOf<OuterDiskData>()
    var listItem = mutableListOf<OuterDiskData>()

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {

    }

    /**
     * Position indexes listItem directly, matching the adapter's rows; the link goes under
     * "content" with a fixed type value of "6".
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        Launcher.with(this, InfoDetailsActivity::class.java)
                .putExtra("title", listItem[position].title)
                .putExtra("time", listItem[position].time)
                .putExtra("content", listItem[position].infoUrl)
                .putExtra("type", "6")
                .execute()
    }

    /**
     * The adapter must exist before data can arrive, and the dialog must be showing before
     * loadData, whose offline branch dismisses it.
     */
    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        initAdapter()
        loadDialog()
        loadData()
    }

    private fun loadData() {
        val manager = ConnectionState.getInstance()
        // When offline no request is made at all; the dialog closes at once with a toast.
        if (manager.isNetworkConnected(activity!!)) {
            // 网络正常
            getData()
        } else {
            // 网络异常
            SmartDialog.dismiss(activity!!)
            ToastUtil.showToast("当前网络状态不太好！")
        }
    }

    private fun getData() {
        // Both lists are emptied before fetching, so a repeated load replaces entries rather than
        // appending to them.
        listData.clear()
        listItem.clear()

        async {
            //生成工作线程
            val connection = Jsoup.connect(path).timeout(5000)
            val document = try {
                connection.get()
            } catch (e: IOException) {
                // A failed request closes the loading dialog and says so.
                uiThread {
                    activity?.let { SmartDialog.dismiss(it) }
                    ToastUtil.showToast("当前网络状态不太好！")
                }
                return@async
            }
            // Keeps only the element with id newsListContent, then reparses it so the li lookup
            // sees nothing outside that block.
            val ulArray = Jsoup.parse(document.toString()).select("#newsListContent").toString()
            //解析所得的 ul 数组
            val body = Jsoup.parse(ulArray)
            //获取所有li元素
            val elements = body.getElementsByTag("li")
            for (item in elements) {
                //图片
                val imageUrl = item.select("div.image").select("img").attr("src").trim()
                //文章内容块
                val parts = item.select("div.text")
                //新闻链接
                val newsUrl = parts.select("a").attr("href").trim()
                //获取每个li的标题
                // An li without its title and time paragraphs is skipped.
                val title = parts.select("p").getOrNull(0)?.text()?.trim() ?: continue
                //获取每个li的具体时间
                val time = parts.select("p").getOrNull(2)?.text()?.trim() ?: continue
                if (imageUrl.isEmpty()) {
                    listData.add(OuterDiskData("", title, time, newsUrl))
                } else {
                    listData.add(OuterDiskData(imageUrl, title, time, newsUrl))
                }
            }
            // The dialog is dismissed whether or not any item was parsed; with none, the list is
            // left empty.
            uiThread {
                // The fragment may have left its activity while the page loaded.
                activity?.let { SmartDialog.dismiss(it) }
                //回到ui线程刷新列表
                if (listData.size > 0) {
                    // With listItem emptied earlier, the rows end up holding exactly this page's
                    // entries.
                    listItem.addAll(listData)
                    myAdapter.notifyDataSetChanged()
                }
            }
        }
    }


    private fun loadDialog() {
        // Touching outside closes the dialog, so the user can dismiss it before loading ends.
        SmartDialog.solo(activity!!, "数据加载中...")
                .setCancelableOnTouchOutside(true)
                .show()
    }

    private fun initAdapter() {
        myAdapter = MyAdapter(listItem, this)
        view!!.findViewById<ListView>(R.id.listView).adapter = myAdapter
        view!!.findViewById<ListView>(R.id.listView).onItemClickListener = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is not attached here; the fragment manager attaches it.
        return inflater.inflate(R.layout.fragment_btcourier, container, false)
    }


    /**
     * The fragment passed as context lets Glide bind image loads to the fragment's lifecycle.
     */
    class MyAdapter(var listItem: MutableList<OuterDiskData>, val context: BtNewsMoreFragment) : BaseAdapter() {

        override fun getCount(): Int {
            return listItem.size
        }

        override fun getItem(position: Int): Any {
            return listItem[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A fresh row inflates the item layout and stores a ViewHolder in its tag; a recycled
            // row reuses that holder, so the child lookups happen once per row view.
            var view: View? = convertView
            val vh: ViewHolder
            if (view == null) {
                view = LayoutInflater.from(Utils.context).inflate(R.layout.item_outer_disk, null)
                vh = ViewHolder(view)
                view.tag = vh
            } else {
                vh = view.tag as ViewHolder
            }

            vh.text_outerDisk_title.text = listItem[position].title
            vh.text_outerDisk_time.text = listItem[position].time

            // Starting a new load into a reused ImageView replaces that view's earlier request.
            Glide.with(context).load(listItem[position].imageUrl).into(vh.image_outer_disk)

            return view!!
        }

        /**
         * Caches a row's title, time and image views, looked up once when the row is inflated.
         */
        class ViewHolder(viewItem: View) {
            var text_outerDisk_title: TextView = viewItem.findViewById(R.id.text_outerDisk_title)
            var text_outerDisk_time: TextView = viewItem.findViewById(R.id.text_outerDisk_time)
            var image_outer_disk: ImageView = viewItem.findViewById(R.id.image_outer_disk)
        }
    }


}
