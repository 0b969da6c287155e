/*
 * Application start: initializes the Utils library and HjPreference with the application context
 * before any screen runs.
 */
package com.rallavik.huangjinkuaixun

import android.app.Application
import com.rallavik.huangjinkuaixun.utils.HjPreference
import com.songbai.apparms.utils.Utils

/**
 * Sets up what the screens read statically: the context behind Utils and ToastUtil, and HjPreference.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        HjPreference.init(this)
    }
}
