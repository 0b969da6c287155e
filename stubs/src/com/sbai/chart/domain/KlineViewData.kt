// Stand-in for com.sbai.chart's KlineViewData, which is not served: one candle, ordered by time.
package com.sbai.chart.domain

class KlineViewData : Comparable<KlineViewData> {
    var openPrice = 0.0
    var maxPrice = 0.0
    var minPrice = 0.0
    var closePrice = 0.0
    var timeStamp = 0L

    override fun compareTo(other: KlineViewData) = timeStamp.compareTo(other.timeStamp)
}
