/*
 * Signs a user in against the local user database by phone number and password. onCreate makes
 * sure a fixed account exists, then one text watcher on both fields keeps the login button enabled
 * only while the input looks complete. The register and reset-password screens open as fragments
 * hosted by UniqueActivity under one request code, and a result flagged success closes this screen
 * too. A successful login records the phone in HjPreference and then finishes.
 */
package com.rallavik.huangjinkuaixun.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.BaseActivity
import com.rallavik.huangjinkuaixun.base.UniqueActivity
import com.rallavik.huangjinkuaixun.model.User
import com.rallavik.huangjinkuaixun.model.UserDatabase
import com.rallavik.huangjinkuaixun.ui.fragment.BtRegisterFragment
import com.rallavik.huangjinkuaixun.ui.fragment.BtResetPwdFragment
import com.rallavik.huangjinkuaixun.utils.HjPreference

import kotlinx.android.synthetic.main.activity_btlogin.*

class LoginActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_btlogin)
        val userDao = UserDatabase.getInstanceAllowMain(this).getUserDao()
        // Seeds the built-in account only when its phone is absent, so repeated launches insert it
        // once; the lookup and insert run synchronously on the main thread.
        if (userDao.getUserByPhone("17800000000") == null) {
            val user = User("17800000000", "17800000000", "123456")
            userDao.insert(user)
        }
        translucentStatusBar()
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val phone = account.text.toString()
                var enable = false
                // The button is enabled only for at least 11 characters of untrimmed account text
                // plus a password that is not blank after trimming: 11 digits with "a" enable it,
                // and 10 digits never do.
                if (phone.length > 10) {
                    val pwd = password.text.toString().trim()
                    if (!pwd.isBlank()) {
                        enable = true
                    }
                }
                next.isEnabled = enable
            }
        }
        account.addTextChangedListener(watcher)
        password.addTextChangedListener(watcher)
        back.setOnClickListener(this)
        register.setOnClickListener(this)
        forgetPsd.setOnClickListener(this)
        next.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.back) {
            finish()
        } else if (id == R.id.register) {
            // Both screens share request code 12312, which onActivityResult checks.
            UniqueActivity.launcher(this, BtRegisterFragment::class.java).execute(12312)
        } else if (id == R.id.forgetPsd) {
            UniqueActivity.launcher(this, BtResetPwdFragment::class.java).execute(12312)
        } else if (id == R.id.next) {
            val phone = account.text.toString().trim()
            val user = UserDatabase.getInstanceAllowMain(this).getUserDao().getUserByPhone(phone)
            if (user == null) {
                Toast.makeText(this, "尚未注册", Toast.LENGTH_SHORT).show()
                return
            }
            // Passwords are compared as trimmed plain strings against the stored pwd.
            if (user.pwd != password.text.toString().trim()) {
                Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show()
                return
            }
            HjPreference.get().phone = phone
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 12312){
            // resultCode is ignored; a missing intent, or a missing or false success extra, leaves
            // this screen open.
            if (data?.getBooleanExtra("success", false) == true){
                finish()
            }
        }
    }
}
