/*
 * Fastjson parses into the first type argument, read from the subclass's generic superclass.
 * Subclasses must therefore extend Callback2D directly with concrete types, and a success with
 * null data throws.
 */
package com.rallavik.huangjinkuaixun.kline.http

import android.util.Log
import com.alibaba.fastjson.JSON
import java.lang.reflect.ParameterizedType

/**
 * Parses the answer into its first type argument and hands on its data when it says success.
 */
abstract class Callback2D<T : Resp<D>, D> {

    abstract fun onRespSuccessData(data: D)

    internal fun onResponse(body: String) {
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        val resp: T = JSON.parseObject(body, type)
        if (resp.isSuccess()) onRespSuccessData(resp.data!!) else Log.w("Callback2D", "${resp.code} ${resp.message}")
    }
}
