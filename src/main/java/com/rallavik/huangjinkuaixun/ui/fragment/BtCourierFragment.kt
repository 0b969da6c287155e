/*
 * Loads a list of article titles and times from a web page and shows them in a ListView inside a
 * fragment, opening a detail screen when a row is tapped. Once the fragment's view exists, the
 * adapter is bound first, then a loading dialog is shown, then the page is fetched on a background
 * thread. Parsed rows collect in listData and are copied into listItem on the UI thread. The
 * adapter holds that same listItem list, so a copy followed by a refresh redraws the list.
 */
package com.rallavik.huangjinkuaixun.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.UniqueActivity
import com.rallavik.huangjinkuaixun.model.dapan_data
import com.rallavik.huangjinkuaixun.ui.activity.InfoDetailsActivity
import com.rallavik.huangjinkuaixun.utils.ConnectionState
import com.songbai.apparms.Launcher
import com.songbai.apparms.utils.ToastUtil
import com.songbai.apparms.utils.Utils
import com.songbai.apparms.widget.dialog.SmartDialog

import org.jetbrains.anko.custom.async
import org.jetbrains.anko.find
import org.jetbrains.anko.uiThread
import org.jsoup.Jsoup
import org.jsoup.select.Elements
import java.io.IOException

//快报其他转载快讯Fragment
class BtCourierFragment : UniqueActivity.UniFragment(), AdapterView.OnItemClickListener {
    /**
     * Assigned in initAdapter, which runs before loadData, so it is set by the time getData's
     * UI-thread block calls notifyDataSetChanged.
     */
    lateinit var myAdapter: MyAdapter
    private var path = "https://futures.cngold.org/wpsd/"
    /**
     * Buffer that the background parse fills; it only reaches the screen when at least one row was
     * parsed.
     */
    var listData: MutableList<dapan_data> = arrayListOf()
    /**
     * The adapter is given this same list instance, so it must be cleared and refilled in place,
     * never replaced.
     */
    var listItem: MutableList<dapan_data> = arrayListOf()

    companion object {

        // Returns a new fragment with no arguments bundle.
        fun newInstance(): Fragment {
            return BtCourierFragment()
        }
    }


    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {

    }

    /**
     * requireView in initAdapter needs the view to exist already. The dialog is shown before
     * loading starts so that both the offline path and the async path have a dialog to dismiss.
     */
    override fun onPostActivityCreated(savedInstanceState: Bundle?) {

        initAdapter()
        loadDialog()
        loadData()
    }

    private fun loadData() {

        // When offline, no request is made; the dialog opened just before is closed at once.
        if (ConnectionState.getInstance().isNetworkConnected(activity!!)) {
            getData()
        } else {
            SmartDialog.dismiss(activity!!)
            ToastUtil.showToast("当前网络状态不太好！")
        }

    }

    private fun loadDialog() {
        // Touching outside can close the dialog while the request is still running.
        SmartDialog.solo(activity!!, "数据加载中...")
                .setCancelableOnTouchOutside(true)
                .show()
    }

    private fun getData() {
        // listData is cleared here and listItem just before it is refilled, so a repeated load
        // does not append duplicates.
        listData.clear()

        //开启子线程
        async {
            //数据请求
            val doc = try {
                // 5 * 1000 = 5000 ms timeout for the request.
                Jsoup.connect(path).timeout(5 * 1000).get()
            } catch (e: IOException) {
                // A failed request closes the loading dialog and says so.
                uiThread {
                    activity?.let { SmartDialog.dismiss(it) }
                    ToastUtil.showToast("当前网络状态不太好！")
                }
                return@async
            }

            //解析文章列表
            val document = Jsoup.parse(doc.toString())
            // Only li elements inside div.list_article blocks are read; the page is serialized and
            // reparsed in two steps to reach them.
            val content = document.select("div.list_article").toString()
            val parse = Jsoup.parse(content)
            var elements: Elements = parse.getElementsByTag("li")

            for (element in elements) {
                val tag_a = element.select("a")

                // attr on the selection returns the first anchor's attribute that has it, so an li
                // with several links uses the first one.
                val href = tag_a.attr("href").trim()
                val title = tag_a.attr("title").trim()

                val span = element.select("div.btm")
                val span1: Elements = span.select(".clearfix").select("span")
                // The time comes from the second span in the clearfix row; an li without it is
                // skipped.
                val time = span1.getOrNull(1)?.text()?.trim() ?: continue

                //数据添加到集合中
                listData.add(dapan_data(href, time, title))
            }

            // The dialog is dismissed whether or not any item was parsed.
            uiThread {
                // The fragment may have left its activity while the page loaded.
                activity?.let { SmartDialog.dismiss(it) }
                //列表更新
                if (listData.size > 0) {
                    listItem.clear()
                    listItem.addAll(listData)
                    myAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun initAdapter() {
        myAdapter = MyAdapter(listItem, this)
        requireView().findViewById<ListView>(R.id.listView).adapter = myAdapter
        requireView().findViewById<ListView>(R.id.listView).onItemClickListener = this
    }

    /**
     * Renders listItem rows with title and date only.
     */
    class MyAdapter(var listItem: MutableList<dapan_data>, val context: BtCourierFragment) : BaseAdapter() {

        override fun getItem(position: Int): Any {
            return listItem[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return listItem.size
        }

        /**
         * Inflates a row only when no recycled view is passed in. The ViewHolder is stored in the
         * view tag, so recycled rows skip the findViewById lookups.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var holder: ViewHolder
            var view: View
            if (convertView == null) {
                view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.item_courier, null)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            holder.textTitle.text = listItem[position].title
            holder.textTime.text = listItem[position].date
            return view
        }

        class ViewHolder(viewItem: View) {
            var textTitle: TextView = viewItem.find(R.id.text_title)
            var textTime: TextView = viewItem.find(R.id.text_time)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment system attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_btcourier, container, false)
    }

    /**
     * position indexes listItem directly, the same list the adapter draws, so the tapped row's
     * data is passed on along with the fixed type "9".
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {

        //跳转详情页并传递对应的值
        Launcher.with(this, InfoDetailsActivity::class.java)
                .putExtra("title", listItem[position].title)
                .putExtra("time", listItem[position].date)
                .putExtra("content", listItem[position].content)
                .putExtra("type", "9")
                .execute()
    }

}
