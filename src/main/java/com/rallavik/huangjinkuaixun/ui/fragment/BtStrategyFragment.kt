/*
 * Shows a list of strategy entries in a ListView held by this fragment. After the activity is
 * created, the adapter is built over the shared `listData` and attached to the inflated layout.
 * Then, if the network check passes, two fixed entries are appended and the adapter is notified.
 * `initAdapter` must run before `loadData`, because `getData` uses the lateinit `myAdapter`.
 */
package com.rallavik.huangjinkuaixun.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.UniqueActivity
import com.rallavik.huangjinkuaixun.model.StrategyData
import com.rallavik.huangjinkuaixun.utils.ConnectionState
import com.songbai.apparms.utils.ToastUtil
import com.songbai.apparms.utils.Utils
import com.songbai.apparms.widget.dialog.SmartDialog

class BtStrategyFragment : UniqueActivity.UniFragment() {
    /**
     * Assigned only in `initAdapter`; reading it earlier throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var myAdapter: MyAdapter
    /**
     * The adapter is given this same list object, so appending here changes what the ListView
     * shows.
     */
    var listData: MutableList<StrategyData> = mutableListOf()

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        // `requireView` works here only because `onCreateView` has already returned the inflated
        // layout.
        initAdapter()
        loadData()
    }

    private fun loadData() {
        if (ConnectionState.getInstance().isNetworkConnected(activity!!)) {
            getData()
        } else {
            // When offline nothing is appended, so the list stays empty.
            SmartDialog.dismiss(activity!!)
            ToastUtil.showToast("当前网络状态不太好！")
        }
    }

    private fun getData() {
        // The entries are built from fixed values, not fetched. Each call appends two more, so a
        // second call would show four rows.
        listData.add(
            StrategyData("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1556518169874&di=bdc2dfe552ff80513158f13c2fb8f35f&imgtype=0&src=http%3A%2F%2Fimages.liqucn.com%2Fimg%2Fh19%2Fh55%2Fimg_localize_15e2a51b831bca9c51f0a1ed6f0efaee_268x268.png",
                "4月24日  11:52","示例分析师","原油今日策略","短线区间，多头量能在衰退，区间高空为主，合适位置可以买涨。短线阻力：63.79—63.93、64.60；阻力附近观察行情止涨可买跌，急涨追跌。前一个位置失效，关注靠后的位置，仓位先轻后增。 空单止盈：63.43附近、63.00（该位置观察止跌可尝试多单）；空单止损：有效突破64.80止损，或固定60—100USDT/手小止损。短线参考，不构构成投资依据"
            ))
        listData.add(
            StrategyData("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1556518169874&di=bdc2dfe552ff80513158f13c2fb8f35f&imgtype=0&src=http%3A%2F%2Fimages.liqucn.com%2Fimg%2Fh19%2Fh55%2Fimg_localize_15e2a51b831bca9c51f0a1ed6f0efaee_268x268.png",
                "4月25日  11:47","示例分析师","黄金今日策略","日线震荡略偏下行，短线高空主。买跌：1290.90附近；补仓：1298.1止盈：1286—1284止损：有效升穿1303止损短线参考，不构构成投资依据。"
            ))
        // The adapter is already attached, so the list must be told about the new items
        myAdapter.notifyDataSetChanged()
    }

    private fun initAdapter() {
        myAdapter = MyAdapter(listData, this@BtStrategyFragment)
        val listView = requireView().findViewById<ListView>(R.id.listView)
        listView.adapter = myAdapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_btstrategy, container, false)
    }

    /**
     * The fragment is passed only so Glide can tie image loads to its lifecycle.
     */
    class MyAdapter(var listData: MutableList<StrategyData>, val context: BtStrategyFragment) : BaseAdapter() {
        override fun getItem(position: Int): Any {
            return listData[position]
        }

        override fun getCount(): Int {
            return listData.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val viewAll: View
            val holder: ViewHolder
            // On first use of a row view, the view is inflated and its holder is stored in `tag`.
            // Recycled views get their holder back from `tag`, which avoids repeated
            // `findViewById` calls.
            if (convertView == null) {
                // With a null parent, the item root's layout params are not applied.
                viewAll = LayoutInflater.from(Utils.getContext()).inflate(R.layout.item_strategy, null)
                holder = ViewHolder(viewAll)
                viewAll.tag = holder
            } else {
                viewAll = convertView
                holder = convertView.tag as ViewHolder
            }
            holder.text_time.text = listData[position].time
            holder.text_name.text = listData[position].name
            holder.text_title.text = listData[position].title
            holder.text_content.text = listData[position].content
            // Loading into a recycled ImageView replaces that view's earlier Glide request, so an
            // old image does not land in a reused row.
            Glide.with(context).load(listData[position].image).into(holder.image_strategy)
            return viewAll
        }

        override fun getItemId(position: Int): Long {
            // The position is the id, so ids change whenever items shift.
            return position.toLong()
        }

        class ViewHolder(viewItem: View) {
            var text_time: TextView = viewItem.findViewById(R.id.text_time)
            var text_name: TextView = viewItem.findViewById(R.id.text_name)
            var text_title: TextView = viewItem.findViewById(R.id.text_title)
            var text_content: TextView = viewItem.findViewById(R.id.text_content)
            var image_strategy: ImageView = viewItem.findViewById(R.id.image_strategy)

        }
    }

    /**
     * Left empty; the extras are not read.
     */
    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {

    }
}
