/*
 * Mutable holder for the market host and the app's cache and files directories, which stay null
 * until init runs.
 */
package com.rallavik.huangjinkuaixun.kline.http

import java.io.File

/**
 * The market API: its address, and where the app keeps its files.
 */
object Api {
    var host = "http://api.market.example"
    var cacheDir: File? = null
    var filesDir: File? = null

    fun init(cacheDir: File, filesDir: File) {
        this.cacheDir = cacheDir
        this.filesDir = filesDir
    }
}
