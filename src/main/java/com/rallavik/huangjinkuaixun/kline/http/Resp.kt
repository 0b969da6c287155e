/*
 * Envelope that fastjson fills from each body; Callback2D reads data only when isSuccess.
 */
package com.rallavik.huangjinkuaixun.kline.http

// The market API's answer; code 200 is success.
class Resp<T> {
    var code = 0
    var message: String? = null
    var data: T? = null

    fun isSuccess() = code == 200
}
