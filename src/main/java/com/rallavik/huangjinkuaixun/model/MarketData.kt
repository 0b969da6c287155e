package com.rallavik.huangjinkuaixun.model

class MarketData(var code: String = "", var exchangeCode: String = "", var name: String = "")
