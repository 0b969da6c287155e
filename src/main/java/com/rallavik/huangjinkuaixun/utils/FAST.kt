package com.rallavik.huangjinkuaixun.utils

import com.alibaba.fastjson.JSON

object FAST {

    fun <T> parseObject(text: String, clazz: Class<T>): T = JSON.parseObject(text, clazz)

    fun <T> parseArray(text: String, clazz: Class<T>): List<T> = JSON.parseArray(text, clazz)
}
