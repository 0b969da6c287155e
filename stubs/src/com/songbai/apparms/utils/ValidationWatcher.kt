// Stand-in for com.songbai.apparms' ValidationWatcher, which is not served: a TextWatcher with empty bodies.
package com.songbai.apparms.utils

import android.text.Editable
import android.text.TextWatcher

abstract class ValidationWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
