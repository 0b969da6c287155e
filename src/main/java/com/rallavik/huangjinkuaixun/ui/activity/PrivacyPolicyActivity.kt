/*
 * Only inflates activity_privacy_policy; it reads no extras and keeps no state, so all its content
 * comes from that layout.
 */
package com.rallavik.huangjinkuaixun.ui.activity

import android.os.Bundle
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.BaseActivity

/**
 * Static screen with the privacy policy text.
 */
class PrivacyPolicyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
    }
}
