/*
 * Fields default to empty strings, so absent keys never leave them null.
 */
package com.rallavik.huangjinkuaixun.model

// A market of the market API, filled by fastjson.
class MarketData {
    var code = ""
    var exchangeCode = ""
    var name = ""
}
