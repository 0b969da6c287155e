package com.rallavik.huangjinkuaixun.model

// One product of code_package.json.
class FuturesTypeData(var code: String = "", var name: String = "")
