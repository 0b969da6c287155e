// Stand-in for com.songbai.apparms' ToastUtil, which is not served: a short Toast.
package com.songbai.apparms.utils

import android.widget.Toast

object ToastUtil {
    fun showToast(message: String) {
        Toast.makeText(Utils.getContext(), message, Toast.LENGTH_SHORT).show()
    }
}
