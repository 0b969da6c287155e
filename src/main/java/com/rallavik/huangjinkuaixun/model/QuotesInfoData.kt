/*
 * Fastjson target; every price defaults to 0.0 and the list starts empty, so absent fields read as
 * zero.
 */
package com.rallavik.huangjinkuaixun.model

// A quote server's answer: data[0] is the product's current quote.
class QuotesInfoData {
    var data: MutableList<Quote> = mutableListOf()

    class Quote {
        var current = 0.0
        var high = 0.0
        var low = 0.0
        var total_amount = 0.0
        var y_close = 0.0
        var sell1 = 0.0
    }
}
