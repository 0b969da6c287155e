// Stand-in for com.sbai.chart's TrendData, which is not served: one point of a trend, ordered by time.
package com.sbai.chart.domain

class TrendData : Comparable<TrendData> {
    var time: String = ""
    var lastPrice = 0.0

    override fun compareTo(other: TrendData) = time.compareTo(other.time)
}
