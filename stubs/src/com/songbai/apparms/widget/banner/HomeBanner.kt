// Stand-in for com.songbai.apparms' HomeBanner, which is not served: shows each banner's image and
// tells the listener which one was clicked.
package com.songbai.apparms.widget.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide

/**
 * setHomeAdvertisement removes all children, then adds one equal-width ImageView per banner,
 * loaded through Glide.
 */
class HomeBanner(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var listener: OnBannerClickListener? = null

    fun setHomeAdvertisement(list: List<Banner>) {
        removeAllViews()
        for (banner in list) {
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.setOnClickListener { listener?.onBannerClick(banner) }
            addView(image, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            Glide.with(this).load(banner.imageUrl).into(image)
        }
    }

    fun setOnBannerClickListener(listener: OnBannerClickListener) {
        this.listener = listener
    }

    interface OnBannerClickListener {
        fun onBannerClick(information: Banner)
    }
}
