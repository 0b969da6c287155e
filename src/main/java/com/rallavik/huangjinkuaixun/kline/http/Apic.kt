/*
 * Builds market requests, each with a URL fixed from Api.host when it is constructed. Requests run
 * on a shared pool, and the body is handed to a Callback2D on the main thread.
 */
package com.rallavik.huangjinkuaixun.kline.http

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.net.URL
import java.util.concurrent.Executors

/**
 * The market API's requests. Values go into the query as given: endTime comes already encoded.
 */
object Apic {
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun reqSingleMarket(code: String, exchangeCode: String) =
            Request("/api/market/single", "code" to code, "exchangeCode" to exchangeCode)

    fun reqTrendData(code: String, exchangeCode: String, endTime: String?) =
            Request("/api/market/trend", "code" to code, "exchangeCode" to exchangeCode, "endTime" to endTime)

    fun reqKlineMarket(code: String, exchangeCode: String, type: String, endTime: String?) =
            Request("/api/market/kline", "code" to code, "exchangeCode" to exchangeCode, "type" to type, "endTime" to endTime)

    class Request(path: String, vararg params: Pair<String, String?>) {
        // Null values are dropped: reqTrendData("AU", "SHFE", null) gives host +
        // /api/market/trend?code=AU&exchangeCode=SHFE.
        val url = Api.host + path + "?" + params.filter { it.second != null }.joinToString("&") { it.first + "=" + it.second }
        // Here it appears only in the failure log line.
        var tag: String? = null
            private set
        private var callback: Callback2D<*, *>? = null

        fun tag(tag: String) = apply { this.tag = tag }

        fun callback(callback: Callback2D<*, *>) = apply { this.callback = callback }

        // Fetches off the main thread and answers on it.
        fun fireFreely() {
            executor.execute {
                try {
                    val body = URL(url).readText()
                    // With no callback the body is discarded. Errors thrown inside the callback
                    // happen later on the main thread, outside this catch.
                    mainHandler.post { callback?.onResponse(body) }
                } catch (e: Exception) {
                    // Network or read failures are only logged, and no callback is called.
                    Log.e("Apic", "$tag: $url", e)
                }
            }
        }
    }
}
