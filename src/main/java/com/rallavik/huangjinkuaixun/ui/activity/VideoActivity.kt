/*
 * Plays a video whose source is scraped from the page in the "infoUrl" extra, with the "title" and
 * "date" extras shown above it. initData fills in the texts and starts getData. getData fetches
 * and parses the page on a background thread, then hands the found URL to the player view on the
 * UI thread. Back presses go to the player first, and pausing releases all videos.
 */
package com.rallavik.huangjinkuaixun.ui.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.BaseActivity

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard

import org.jetbrains.anko.custom.async
import org.jetbrains.anko.uiThread

import org.jsoup.Jsoup

class VideoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Written on the background thread and read afterwards in uiThread; it stays null if the page
     * has no div.nrz.
     */
    private var videoString: String? = null

    override fun onClick(v: View?) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        initData()
    }

    private fun initData() {
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        val title = intent.getStringExtra("title")
        val date = intent.getStringExtra("date")
        val url = intent.getStringExtra("infoUrl")
        findViewById<TextView>(R.id.text_video_title).text = title
        findViewById<TextView>(R.id.text_video_date).text = date
        getData(url)
    }

    private fun getData(path: String) {
        async {
            val doc = Jsoup.connect(path).timeout(5000).get().toString()
            val element = Jsoup.parse(doc).select("div.nrz")
            for (i in element) {
                val elements = i.select("span")
                // Overwritten on every match, so with several div.nrz blocks the last one's embed
                // src is used, prefixed with the site host.
                videoString = ("http://www.fxsola.com" + elements.select("embed").attr("src").trim())
                Log.e("videoString", videoString)
            }
            uiThread {
                findViewById<JCVideoPlayerStandard>(R.id.video_view).setUp(videoString, 0, "")
            }
        }
    }

    /**
     * Sets up the player straight from the "url" and "image_url" extras, with the image loaded as
     * its thumbnail, and fetches no page.
     */
    private fun getDatas() {
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        val title = intent.getStringExtra("title")
        val date = intent.getStringExtra("date")
        val url = intent.getStringExtra("url")
        val imageUrl = intent.getStringExtra("image_url")
        findViewById<TextView>(R.id.text_video_title).text = title
        findViewById<TextView>(R.id.text_video_date).text = date
        findViewById<JCVideoPlayerStandard>(R.id.video_view).setUp(url, 0, "")
        Glide.with(this).load(imageUrl).into(findViewById<JCVideoPlayerStandard>(R.id.video_view).thumbImageView)
    }

    override fun onBackPressed() {
        // When the player reports that it handled the back press, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Stops and frees playback whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos()
    }
}
