/*
 * Shows one article: the title and time come straight from the launching intent, and the body is
 * fetched as HTML and scraped into a single text view. onCreate fills the header, opens a loading
 * dialog, then picks one of two scrapers by the numeric type extra. Each scraper downloads the
 * page named by the content extra on a background thread, joins the non-empty paragraphs into the
 * shared buffer and hands the text back on the UI thread. Every path closes the dialog, including
 * no network and a failed request.
 */
package com.rallavik.huangjinkuaixun.ui.activity

import android.os.Bundle
import android.view.View

import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.BaseActivity
import com.rallavik.huangjinkuaixun.utils.ConnectionState
import com.songbai.apparms.utils.ToastUtil
import com.songbai.apparms.widget.dialog.SmartDialog

import kotlinx.android.synthetic.main.activity_infodetails.*
import org.jetbrains.anko.custom.async
import org.jetbrains.anko.uiThread
import org.jsoup.Jsoup
import java.io.IOException

class InfoDetailsActivity : BaseActivity(), View.OnClickListener {

    private var typeString:String =""
    /**
     * Collects the scraped paragraphs; only one of the two scrapers runs per load, and the buffer
     * is read once its loop ends.
     */
    var str = StringBuffer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_infodetails)
        initView()
        // initData must run before loadData, which parses the type it stores; the dialog opens
        // first because every branch of loadData dismisses it.
        initData()
        loadDialog()
        loadData()
    }

    private fun loadData() {
        if (ConnectionState.getInstance().isNetworkConnected(this)) { //当前网络可用
            // Type 9 scrapes div.article_con paragraphs and any other type scrapes div.Body; a
            // type that is not an integer throws NumberFormatException here.
            if (Integer.parseInt(typeString) == 9) {
                getNewsData()
            }else{
                getData()
            }
        }else{ //当前网络不可用
            SmartDialog.dismiss(this)
            ToastUtil.showToast("当前网络状态不太好！")
        }
    }

    private fun loadDialog() {
        SmartDialog.solo(this, "数据加载中...")
                .setCancelableOnTouchOutside(true)
                .show()
    }

    private fun getNewsData() {
        val contentString = intent.getStringExtra("content")
        async {
            val doc = try {
                Jsoup.parse(Jsoup.connect(contentString)
                        .timeout(5 * 1000)
                        .get()
                        .toString())
            } catch (e: IOException) {
                // A failed request closes the loading dialog and says so.
                uiThread {
                    SmartDialog.dismiss(this@InfoDetailsActivity)
                    ToastUtil.showToast("当前网络状态不太好！")
                }
                return@async
            }
            val elements = doc.select("div.article_con>p")
            for (i in 0 until elements.size) {
                val s = elements.get(i).text()
                // Empty paragraphs are dropped, and each kept one is indented with two full-width
                // spaces and ends in a newline, so paragraphs "A", "", "B" become two indented
                // lines.
                if (s.isNotEmpty()) str.append("　　" + s + "\n")
            }
            uiThread {
                SmartDialog.dismiss(this@InfoDetailsActivity)
                text_content.text = str.toString()
            }
        }
    }

    private fun initView() {
        back.setOnClickListener(this)
    }

    private fun getData() {
        val contentString = intent.getStringExtra("content")
        async {
            val doc = try {
                Jsoup.parse(Jsoup.connect(contentString)
                        .timeout(5 * 1000)
                        .get()
                        .toString())
            } catch (e: IOException) {
                // A failed request closes the loading dialog and says so.
                uiThread {
                    SmartDialog.dismiss(this@InfoDetailsActivity)
                    ToastUtil.showToast("当前网络状态不太好！")
                }
                return@async
            }
            val elements = doc.select("div.Body>p")
            for (i in 0 until elements.size) {
                val s = elements.get(i).text()
                // Joins paragraphs the same way as the other scraper but without the indent, so
                // "A", "", "B" gives "A\nB\n".
                if (s.isNotEmpty()) str.append(s + "\n")
            }
            uiThread {
                SmartDialog.dismiss(this@InfoDetailsActivity)
                text_content.text = str.toString()
            }
        }
    }

    private fun initData() {
        typeString = intent.getStringExtra("type")
        text_title.text = intent.getStringExtra("title")
        text_time.text = intent.getStringExtra("time")
    }

    override fun onClick(v: View) {
        finish()
    }


}
