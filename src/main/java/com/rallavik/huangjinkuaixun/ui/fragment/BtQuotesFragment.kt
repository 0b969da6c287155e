/*
 * Shows a list of futures products with their latest quote and percent change, and opens a detail
 * screen when a row is tapped. After the view is ready, onPostActivityCreated builds the adapter,
 * shows a loading dialog and starts loading. getNameData downloads the product list, keeps two
 * slices of it in listData, then starts getData, which fetches one quote per product in list order
 * and appends each to infoData. The adapter holds the same two list objects, so rows show names
 * first and prices only once every quote has arrived.
 */
package com.rallavik.huangjinkuaixun.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.UniqueActivity
import com.rallavik.huangjinkuaixun.model.FuturesTypeData
import com.rallavik.huangjinkuaixun.model.QuotesInfoData
import com.rallavik.huangjinkuaixun.ui.activity.QuotesInfoActivity
import com.rallavik.huangjinkuaixun.utils.ConnectionState
import com.songbai.apparms.Launcher
import com.songbai.apparms.utils.ToastUtil
import com.songbai.apparms.utils.Utils
import com.songbai.apparms.widget.dialog.SmartDialog
import org.jetbrains.anko.custom.async
import org.jetbrains.anko.uiThread
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL

class BtQuotesFragment : UniqueActivity.UniFragment(), AdapterView.OnItemClickListener{

    lateinit var myAdapter: MyAdapter
    /**
     * Index of the product whose quote getData fetches next; getNameData resets it to 0 and the
     * UI-thread callback in getData advances it.
     */
    var position = 0
    /**
     * The product code is appended to this base URL to form each quote request.
     */
    private var infoPath: String = "http://hq1.quotes.example/query/current?product_code="
    /**
     * Receives all quotes at once when the last one arrives.
     */
    var infoItem = mutableListOf<QuotesInfoData>()
    /**
     * The same list object the adapter reads; because quotes are fetched one after another, entry
     * i belongs to listData[i].
     */
    var infoData = mutableListOf<QuotesInfoData>()
    var listData = mutableListOf<FuturesTypeData>()

    /**
     * The row index matches listData directly because the adapter counts and orders its rows from
     * that list.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
        Launcher.with(this, QuotesInfoActivity::class.java)
            .putExtra("code", listData[index].code)
            .putExtra("name", listData[index].name)
            .execute()
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_btquotes, container, false)
    }

    /**
     * initAdapter must run first, since it needs the inflated view and the load callbacks call
     * myAdapter.notifyDataSetChanged.
     */
    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        initAdapter()
        loadDialog()
        loadData()
    }

    private fun loadData() {
        // activity!! throws if the fragment is no longer attached.
        if (ConnectionState.getInstance().isNetworkConnected(activity!!)) {
            getNameData()
        } else {
            SmartDialog.dismiss(activity!!)
            ToastUtil.showToast("当前网络状态不太好！")
        }
    }

    /**
     * Touching outside closes the dialog but does not stop the requests.
     */
    private fun loadDialog() {
        SmartDialog
            .solo(activity!!, "数据加载中...")
            .setCancelableOnTouchOutside(true)
            .show()
    }

    /**
     * Reads the whole response for listData[position] on a background thread, parses it into one
     * QuotesInfoData and then, on the UI thread, either requests the next product or finishes.
     */
    fun getData(position: Int) {
        async {
            val url = URL(infoPath + listData[position].code)
            val connection = url.openConnection() as HttpURLConnection
            connection.run {
                requestMethod = "GET"
                var stream = try {
                    inputStream
                } catch (e: IOException) {
                    // A failed request closes the loading dialog and says so.
                    uiThread {
                        activity?.let { SmartDialog.dismiss(it) }
                        ToastUtil.showToast("当前网络状态不太好！")
                    }
                    return@async
                }
                val fileContent = StringBuffer()
                val buffer = BufferedReader(InputStreamReader(stream))
                // readText reads the full body, and use closes the reader afterwards.
                fileContent.append(buffer.use { it.readText() })
                val data = JSON.parseObject(fileContent.toString(), QuotesInfoData::class.java)
                // This guard keeps infoData from growing beyond the number of shown products.
                if (infoData.size < listData.size) {
                    infoData.add(data)
                }
                // Quotes are fetched one product at a time until every product has one
                uiThread {
                    if (infoData.size < listData.size) {
                        // Each request starts only after the previous reply, so with 10 products
                        // the calls run for positions 0 to 9 and the tenth reply reaches the
                        // branch below.
                        getData(++this@BtQuotesFragment.position)
                    } else if (infoData.size == listData.size) {
                        // The loading dialog shown in loadDialog is closed only here, or in
                        // loadData when there is no network, or when a request fails.
                        infoItem.addAll(infoData)
                        myAdapter.notifyDataSetChanged()
                        // The fragment may have left its activity while the quotes loaded.
                        activity?.let { SmartDialog.dismiss(it) }
                    }
                }
            }
        }
    }

    private fun getNameData() {
        listData.clear()
        infoData.clear()
        // Resetting here makes a reload restart the chain at the first product.
        this.position = 0
        async {
            val url = URL("http://download.quotes.example/package/code_package.json")
            val connection = url.openConnection() as HttpURLConnection
            connection.run {
                requestMethod = "GET"
                var stream = try {
                    inputStream
                } catch (e: IOException) {
                    // A failed request closes the loading dialog and says so.
                    uiThread {
                        activity?.let { SmartDialog.dismiss(it) }
                        ToastUtil.showToast("当前网络状态不太好！")
                    }
                    return@async
                }
                val fileContent = StringBuffer()
                val buffer = BufferedReader(InputStreamReader(stream))
                // Only the first line is read, so the whole JSON array must be on one line.
                fileContent.append(buffer.use { it.readLine() })
                val data = JSON.parseArray(fileContent.toString(), FuturesTypeData::class.java)
                uiThread {
                    // Only two slices of the product list are shown. They are added here on the UI
                    // thread, and the adapter told, because the list view counts its rows from listData.
                    listData.addAll(data.subList(0, 5))
                    listData.addAll(data.subList(10, 15))
                    myAdapter.notifyDataSetChanged()
                    // With 10 products and an empty infoData, this starts the chain at position 0.
                    if (infoData.size < listData.size) {
                        getData(this@BtQuotesFragment.position)
                    }
                }
            }
        }
    }

    private fun initAdapter() {
        // Passing the fragment's own lists lets the adapter see later additions without being
        // rebuilt.
        myAdapter = MyAdapter(listData, infoData, this)
        view!!.findViewById<ListView>(R.id.listView).adapter = myAdapter
        view!!.findViewById<ListView>(R.id.listView).onItemClickListener = this
    }

    class MyAdapter(var listData: List<FuturesTypeData>, var infoData: List<QuotesInfoData>, val context: BtQuotesFragment) :
        BaseAdapter() {
        override fun getItem(position: Int): Any {
            return listData[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return listData.size
        }

        @SuppressLint("SetTextI18n", "ResourceAsColor", "InflateParams")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val viewHolder: ViewHolder
            if (convertView == null) {
                // No parent is given, so layout params from the parent are not applied to the row.
                view = LayoutInflater.from(Utils.context).inflate(R.layout.item_quotes, null)
                viewHolder = ViewHolder(view)
                view.tag = viewHolder
            } else {
                view = convertView
                // The tag holds the ViewHolder stored when this row was first inflated.
                viewHolder = convertView.tag as ViewHolder
            }
            viewHolder.text_ContractName.text = listData[position].name
            // Until every quote is in, rows show only the name; a recycled row keeps whatever
            // price text it showed before.
            if (infoData.size == listData.size) {
                viewHolder.text_Volume.text = infoData[position].data[0].sell1.toString()
                viewHolder.text_ContractPrice.text = infoData[position].data[0].current.toString()
                val current = infoData[position].data[0].current
                val yClose = infoData[position].data[0].y_close
                // A worked example: a current of 105.0 and a y_close of 100.0 give num 5.0 and
                // decimal 5.00, shown as 5.00%.
                val num = sub(current, yClose)
                // div rounds the ratio to 4 decimal places and movePointRight(2) turns it into a
                // percent with 2; for current 99.5 and y_close 100.0, num is -0.5, div gives
                // -0.0050 and decimal is -0.50.
                val decimal = div(num, yClose).movePointRight(2)
                val change = decimal.toDouble()
                // A rise is shown in green, a fall in red, and no change in black with the
                // background cleared.
                when {
                    change > 0 -> viewHolder.text_QuoteChange.setTextColor(context.resources.getColor(R.color.textColorGreen))
                    change < 0 -> viewHolder.text_QuoteChange.setTextColor(context.resources.getColor(R.color.red))
                    change == 0.toDouble() -> {
                        viewHolder.text_QuoteChange.setBackground(null)
                        viewHolder.text_QuoteChange.setTextColor(context.resources.getColor(R.color.black))
                    }
                }
                // BigDecimal keeps its scale when printed, so -0.50 appears as -0.50%.
                viewHolder.text_QuoteChange.text = "$decimal%"
            }
            return view
        }

        /**
         * Looks up the four text views once per inflated row so recycled rows skip findViewById.
         */
        class ViewHolder(viewItem: View) {
            var text_ContractName = viewItem.findViewById<TextView>(R.id.text_ContractName)
            var text_Volume = viewItem.findViewById<TextView>(R.id.text_Volume)
            var text_ContractPrice = viewItem.findViewById<TextView>(R.id.text_ContractPrice)
            var text_QuoteChange = viewItem.findViewById<TextView>(R.id.text_QuoteChange)
        }

        private fun sub(d: Double, i: Double): Double {
            // BigDecimal(Double) uses the exact binary value of each argument before subtracting.
            return BigDecimal(d).subtract(BigDecimal(i)).toDouble()
        }

        private fun div(d: Double, i: Double): BigDecimal {
            // Rounds half up to 4 decimal places; a zero divisor makes BigDecimal.divide throw
            // ArithmeticException.
            return BigDecimal(d).divide(BigDecimal(i), 4, BigDecimal.ROUND_HALF_UP)
        }
    }
}
