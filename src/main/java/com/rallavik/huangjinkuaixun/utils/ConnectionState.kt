/*
 * Answers whether the device has an active, connected network, through one shared instance reached
 * by getInstance.
 */
package com.rallavik.huangjinkuaixun.utils

import android.content.Context
import android.net.ConnectivityManager

class ConnectionState private constructor() {

    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        // With no active network activeNetworkInfo is null, and the answer is false.
        return info != null && info.isConnected
    }

    companion object {
        private val instance = ConnectionState()

        fun getInstance() = instance
    }
}
