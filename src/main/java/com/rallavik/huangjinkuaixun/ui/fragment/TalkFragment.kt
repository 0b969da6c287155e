/*
 * Fetches a web page of lecture videos on a background thread with Jsoup, turns each entry into a
 * dapan_data and shows them in a ListView; tapping a row opens VideoActivity for that entry.
 * listItem is the one list shared by the adapter, the loader and the click handler: the loader
 * appends to it on the main thread and then notifies the adapter, and clicks index into it by row
 * position. A loading dialog opens before the network check and is closed on every path: no
 * connection, a failed request, or a finished parse, even one that found nothing.
 */
package com.rallavik.huangjinkuaixun.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.UniqueActivity
import com.rallavik.huangjinkuaixun.model.dapan_data
import com.rallavik.huangjinkuaixun.ui.activity.VideoActivity
import com.rallavik.huangjinkuaixun.utils.ConnectionState
import com.songbai.apparms.Launcher
import com.songbai.apparms.utils.ToastUtil
import com.songbai.apparms.widget.dialog.SmartDialog
import org.jetbrains.anko.custom.async
import org.jetbrains.anko.uiThread
import org.jsoup.Jsoup
import java.io.IOException

// 名家说：讲座视频列表，点击进入视频页
class TalkFragment : UniqueActivity.UniFragment(), AdapterView.OnItemClickListener {
    lateinit var myAdapter: ArrayAdapter<dapan_data>
    private val path = "http://www.fxsola.com/video/"
    var listItem: MutableList<dapan_data> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_btcourier, container, false)
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        // getView reads listItem directly; the adapter was handed that same list, so appending to
        // it and calling notifyDataSetChanged is enough to show new rows.
        myAdapter = object : ArrayAdapter<dapan_data>(requireContext(), R.layout.item_courier, listItem) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // A recycled row view is refilled instead of inflating a new one.
                val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_courier, parent, false)
                view.findViewById<TextView>(R.id.text_title).text = listItem[position].title
                view.findViewById<TextView>(R.id.text_time).text = listItem[position].date
                return view
            }
        }
        val listView = requireView().findViewById<ListView>(R.id.listView)
        listView.adapter = myAdapter
        listView.onItemClickListener = this
        // The dialog is shown before the check so that both branches below have something to
        // dismiss.
        SmartDialog.solo(activity!!, "数据加载中...").setCancelableOnTouchOutside(true).show()
        // This only asks whether a network is connected; an unreachable server still reaches
        // getData and ends in its IOException branch.
        if (ConnectionState.getInstance().isNetworkConnected(activity!!)) {
            getData()
        } else {
            SmartDialog.dismiss(activity!!)
            ToastUtil.showToast("当前网络状态不太好！")
        }
    }

    private fun getData() {
        async {
            val document = try {
                // Gives up after 5000 ms; a timeout is also an IOException, so it takes the branch
                // below.
                Jsoup.connect(path).timeout(5000).get()
            } catch (e: IOException) {
                // A failed request closes the loading dialog and says so.
                uiThread {
                    activity?.let { SmartDialog.dismiss(it) }
                    ToastUtil.showToast("当前网络状态不太好！")
                }
                // No row is added after a failed request.
                return@async
            }
            // Each li becomes one row; abs:href makes Jsoup resolve a relative link against the
            // page address, so the click handler passes on a full address. An li without a link or
            // time gives empty strings instead of failing.
            val list = document.select("ul.video_list li").map {
                val a = it.select("a")
                dapan_data(a.attr("abs:href"), it.select("span.time").text().trim(), a.attr("title").trim())
            }
            uiThread {
                // The fragment may have left its activity while the page loaded.
                activity?.let { SmartDialog.dismiss(it) }
                // An empty parse leaves the list and adapter untouched; the dialog was already
                // closed above.
                if (list.isNotEmpty()) {
                    listItem.addAll(list)
                    myAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * No header views are added, so position is the index into listItem; VideoActivity reads the
     * page address from infoUrl.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Launcher.with(this, VideoActivity::class.java)
                .putExtra("title", listItem[position].title)
                .putExtra("date", listItem[position].date)
                .putExtra("infoUrl", listItem[position].content)
                .execute()
    }
}
