// Stand-in for com.sbai.chart's KlineChart, which is not served and is a renderer: a plain view that
// keeps its candles and, touched, shows touch lines on the candle under the finger.
package com.sbai.chart.kline

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.sbai.chart.DataChart
import com.sbai.chart.domain.KlineViewData

class KlineChart(context: Context, attrs: AttributeSet?) : DataChart<KlineViewData>(context, attrs) {
    var settings = Settings()
    var onTouchLinesAppearListener: OnTouchLinesAppearListener? = null
    var dayLine = false
        private set

    fun setDayLine(dayLine: Boolean) {
        this.dayLine = dayLine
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

    class Settings : ChartSettings()

    interface OnTouchLinesAppearListener {
        fun onAppear(data: KlineViewData, previousData: KlineViewData, isLeftArea: Boolean)

        fun onDisappear()
    }
}
