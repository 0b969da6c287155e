/*
 * Wraps a plain URL string as the banner widget's Banner image.
 */
package com.rallavik.huangjinkuaixun.model

import com.songbai.apparms.widget.banner.Banner

class BannerData(val url: String) : Banner {
    override val imageUrl: String
        get() = url
}
