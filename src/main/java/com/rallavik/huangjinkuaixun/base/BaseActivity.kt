/*
 * Base for the app's activities: a tag taken from the runtime class name, e.g. MainActivity, plus
 * a status-bar helper.
 */
package com.rallavik.huangjinkuaixun.base

import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    // Names this screen's requests.
    val tag: String = javaClass.simpleName

    // Lets the layout reach up under the status bar.
    fun translucentStatusBar() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}
