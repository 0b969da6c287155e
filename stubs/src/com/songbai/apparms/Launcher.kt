// Stand-in for com.songbai.apparms' Launcher, which is not served: starts an activity with its extras.
package com.songbai.apparms

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Each with factory sets just one host; execute starts the intent from it.
 */
class Launcher private constructor(private val activity: Activity?, private val fragment: Fragment?, clazz: Class<*>) {
    private val intent = Intent(activity ?: fragment!!.requireContext(), clazz)

    fun putExtra(key: String, value: String?) = apply { intent.putExtra(key, value) }

    fun putExtra(key: String, value: Int) = apply { intent.putExtra(key, value) }

    fun execute() {
        if (fragment != null) fragment.startActivity(intent) else activity!!.startActivity(intent)
    }

    companion object {
        fun with(activity: Activity, clazz: Class<*>) = Launcher(activity, null, clazz)

        fun with(fragment: Fragment, clazz: Class<*>) = Launcher(null, fragment, clazz)
    }
}
