package com.rallavik.huangjinkuaixun.model

// One news row: content is the article link, date its time.
class dapan_data(var content: String, var date: String, var title: String)
