// Stand-in for com.sbai.chart's KlineChart, which is not served and is a renderer: a plain view that
// keeps its candles and, touched, shows touch lines on the candle under the finger.
package com.sbai.chart.kline

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.sbai.chart.domain.KlineViewData

class KlineChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var settings = Settings()
    var onTouchLinesAppearListener: OnTouchLinesAppearListener? = null
    val data = mutableListOf<KlineViewData>()
    var dayLine = false
        private set

    fun setDayLine(dayLine: Boolean) {
        this.dayLine = dayLine
    }

    fun initWithData(list: List<KlineViewData>) {
        data.clear()
        data.addAll(list)
        invalidate()
    }

    fun addHistoryData(list: List<KlineViewData>) {
        data.addAll(0, list)
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val listener = onTouchLinesAppearListener ?: return true
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            listener.onDisappear()
        } else if (data.isNotEmpty()) {
            val index = (event.x / width.coerceAtLeast(1) * data.size).toInt().coerceIn(0, data.size - 1)
            listener.onAppear(data[index], data[(index - 1).coerceAtLeast(0)], event.x < width / 2f)
        }
        return true
    }

    class Settings {
        var baseLines = 0
        var numberScale = 0
        var xAxis = 0
        var indexesType = 0
        var indexesEnable = false
        var indexesBaseLines = 0
    }

    interface OnTouchLinesAppearListener {
        fun onAppear(data: KlineViewData, previousData: KlineViewData, isLeftArea: Boolean)

        fun onDisappear()
    }
}
