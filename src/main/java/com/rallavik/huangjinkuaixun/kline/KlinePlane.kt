/*
 * Text panel for one candle: its prices first, then the same prices plus a date.
 */
package com.rallavik.huangjinkuaixun.kline

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The price panel shown while the K-line chart's touch lines show: the candle's prices and date.
 */
class KlinePlane(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    private var prices = ""

    /**
     * setDate appends to the stored string, so call this first; e.g. 1.0, 2.0, 0.5, 1.5 gives 开
     * 1.0  高 2.0  低 0.5  收 1.5.
     */
    fun setPrices(open: Double, high: Double, low: Double, close: Double) {
        prices = "开 $open  高 $high  低 $low  收 $close"
        text = prices
    }

    fun setDate(timeStamp: Long) {
        text = prices + "  " + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(timeStamp))
    }
}
