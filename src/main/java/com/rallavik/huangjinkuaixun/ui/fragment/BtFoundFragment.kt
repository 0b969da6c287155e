/*
 * Shows two single-image banners built from local drawables and opens a different screen depending
 * on which one is tapped. Both banners use this fragment as their click listener. The click
 * handler recognises a banner only by comparing its image URL with the URI string built from the
 * same drawable. imageTranslateUri must therefore give identical strings when building and when
 * matching, or taps do nothing.
 */
package com.rallavik.huangjinkuaixun.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.UniqueActivity
import com.rallavik.huangjinkuaixun.model.BannerData
import com.songbai.apparms.widget.banner.Banner
import com.songbai.apparms.widget.banner.HomeBanner
import kotlinx.android.synthetic.main.fragment_btfound.*

class BtFoundFragment : UniqueActivity.UniFragment(), HomeBanner.OnBannerClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_btfound, container, false)
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        initView()
        addBanner()
    }

    // Each banner gets a one-item list, so it holds a single image.
    private fun addBanner() {
        val bannerStrategyList: MutableList<BannerData> = ArrayList()
        bannerStrategyList.add(
            BannerData(imageTranslateUri(R.drawable.ic_found_strategy_banner))
        )
        banner_strategy.setHomeAdvertisement(bannerStrategyList)

        val bannerTalkList: MutableList<BannerData> = ArrayList()
        bannerTalkList.add(
            BannerData(imageTranslateUri(R.drawable.ic_found_talk_bhanner))
        )
        banner_talk.setHomeAdvertisement(bannerTalkList)
    }

    private fun imageTranslateUri(resourceId: Int): String {
        return Uri.parse(
            ("android.resource://"
                    + resources.getResourcePackageName(resourceId)
                    + "/"
                    + resources.getResourceTypeName(resourceId)
                    + "/"
                    + resources.getResourceEntryName(resourceId))
        ).toString()
    }

    private fun initView() {
        banner_strategy.setOnBannerClickListener(this)
        banner_talk.setOnBannerClickListener(this)
    }

    // A tapped banner whose URL matches neither drawable is ignored.
    override fun onBannerClick(information: Banner) {
        val imageUrl = information.imageUrl
        if (imageUrl == imageTranslateUri(R.drawable.ic_found_strategy_banner)) {
            UniqueActivity.launcher(this, BtStrategyFragment::class.java)
                .execute()
        }else if (imageUrl == imageTranslateUri(R.drawable.ic_found_talk_bhanner)) {
            UniqueActivity.launcher(this, TalkFragment::class.java)
                .execute()
        }
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {}
}
