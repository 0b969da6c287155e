// Stand-in for com.sbai.chart's InfiniteTrendChart, which is not served and is a renderer: a plain
// view that keeps its points and, dragged, tells its listener which edge it reached.
package com.sbai.chart.trend

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.sbai.chart.DataChart
import com.sbai.chart.domain.TrendData

class InfiniteTrendChart(context: Context, attrs: AttributeSet?) : DataChart<TrendData>(context, attrs) {
    var settings = Settings()
    var onDragListener: OnDragListener? = null
    private var downX = 0f

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) downX = event.x
        if (event.action == MotionEvent.ACTION_UP && data.isNotEmpty()) {
            // Dragging to the right brings the left edge, the oldest point, into view.
            if (event.x > downX) onDragListener?.onArriveLeft(data.first())
            else if (event.x < downX) onDragListener?.onArriveRight(data.last())
        }
        return true
    }

    class Settings : ChartSettings()

    interface OnDragListener {
        fun onArriveLeft(theLeft: TrendData)

        fun onArriveRight(theRight: TrendData)
    }
}
