// Stand-in for the common part of com.sbai.chart's charts, which are not served and are renderers: a
// plain view that keeps the points handed to it, and the settings both charts take.
package com.sbai.chart

import android.content.Context
import android.util.AttributeSet
import android.view.View

abstract class DataChart<T>(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val data = mutableListOf<T>()

    fun initWithData(list: List<T>) {
        data.clear()
        data.addAll(list)
        invalidate()
    }

    fun addHistoryData(list: List<T>) {
        data.addAll(0, list)
        invalidate()
    }

    open class ChartSettings {
        var baseLines = 0
        var numberScale = 0
        var xAxis = 0
        var indexesType = 0
        var indexesEnable = false
        var indexesBaseLines = 0
    }
}
