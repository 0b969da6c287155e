// Stand-in for com.songbai.apparms' Banner, which is not served: what a banner shows.
package com.songbai.apparms.widget.banner

interface Banner {
    val imageUrl: String
}
