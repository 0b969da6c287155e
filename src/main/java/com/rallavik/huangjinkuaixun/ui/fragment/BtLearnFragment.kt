/*
 * Shows a fixed list of six book entries in a vertical RecyclerView with dividers.
 * onPostActivityCreated sets up the layout manager, binds the adapter to listData, opens a loading
 * dialog and then loads the data. When the network check passes, getData refills listData in place
 * after the adapter has received it. Every path through loadData dismisses the dialog that
 * loadDialog opened.
 */
package com.rallavik.huangjinkuaixun.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.adapter.LearnAdapter
import com.rallavik.huangjinkuaixun.base.UniqueActivity
import com.rallavik.huangjinkuaixun.model.LearnData
import com.rallavik.huangjinkuaixun.utils.ConnectionState
import com.songbai.apparms.utils.ToastUtil
import com.songbai.apparms.widget.dialog.SmartDialog
import kotlinx.android.synthetic.main.fragment_btlearn.*

class BtLearnFragment : UniqueActivity.UniFragment() {

    // Assigned in initAdapter, so reading it before onPostActivityCreated throws.
    lateinit var recyclerAdapter: LearnAdapter
    // Refilled in place by getData.
    var listData: MutableList<LearnData> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_btlearn, container, false)
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {
    }

    // loadDialog runs before loadData so that a dialog is open for either branch of loadData to
    // dismiss.
    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        initView()
        initAdapter()
        loadDialog()
        loadData()

    }

    private fun loadData(){
        val instance = ConnectionState.getInstance()
        // activity!! throws if the fragment is not attached.
        if (instance.isNetworkConnected(activity!!)){
            getData()
        } else{
            // When offline, the list stays empty and only a toast is shown, but the dialog still
            // has to be closed here.
            SmartDialog.dismiss(activity!!)
            ToastUtil.showToast("当前网络状态不太好！")
        }
    }

    private fun getData(){
        // Clearing first means a repeated call leaves six entries rather than twelve.
        listData.clear()
        // Each entry mixes inline literals with two texts read from string resources, one for the
        // author and one for the content.
        listData.add(LearnData("https://www.ppmoney.com/wduploads/allimg/1804/15-1P412121R01Q.jpg", "斯坦利·克罗", "《期货交易策略》",
                resources.getString(R.string.learnFirst_authorInfo), resources.getString(R.string.learnFirst_contentInfo)))
        listData.add(LearnData("http://www.waihuibang.com/d/file/p/2018/08-17/25a499c8c1e8ca28a7437ca4f91f3b96.png", "史蒂夫·尼森", "《日本蜡烛图技术》",
                resources.getString(R.string.learnSecond_authorInfo), resources.getString(R.string.learnSecond_contentInfo)))
        listData.add(LearnData("https://www.ppmoney.com/wduploads/allimg/1804/15-1P412121U2E3.jpg", "约翰·墨菲", "《期货市场技术分析》",
                resources.getString(R.string.learnThird_authorInfo), resources.getString(R.string.learnThird_contentInfo)))
        listData.add(LearnData("http://www.waihuibang.com/d/file/p/2018/08-17/3a21b3c2813f8b8c44dd61670ffefc14.png", "维克多·斯波朗迪", "《专业投机原理》",
                resources.getString(R.string.learnFourth_authorInfo), resources.getString(R.string.learnFourth_contentInfo)))
        listData.add(LearnData("https://www.ppmoney.com/wduploads/allimg/1804/15-1P41212195c25.jpg", "威廉·D·江恩", "《如何从商品期货交易中获利》",
                resources.getString(R.string.learnFifth_authorInfo), resources.getString(R.string.learnFifth_contentInfo)))
        listData.add(LearnData("http://www.waihuibang.com/d/file/p/2018/08-17/e4dd4e49f0cd460464c8a8ae8780caad.png", "约翰·墨菲", "《金融市场技术分析》",
                resources.getString(R.string.learnSixth_authorInfo), resources.getString(R.string.learnSixth_contentInfo)))
        // The dialog closes only after all six entries have been added.
        SmartDialog.dismiss(activity!!)
    }

    /**
     * load dialog--数据加载dialog
     */
    private fun loadDialog() {
        // Touching outside the dialog closes it.
        SmartDialog.solo(activity!!, "数据加载中...")
                .setCancelableOnTouchOutside(true)
                .show()
    }

    private fun initAdapter() {
        recyclerAdapter = LearnAdapter(activity!!, listData)
        recyclerView.adapter = recyclerAdapter
    }

    private fun initView() {
        val manager = LinearLayoutManager(activity!!)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = manager
        // Draws a divider between rows, matching the vertical orientation set above.
        recyclerView.addItemDecoration(DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL))
    }
}
