/*
 * Password-reset screen on the shared account layout, hosted by UniqueActivity. Submit looks up
 * the user by trimmed phone and requires a non-blank new password. It stores the password with
 * update, then returns RESULT_OK with success true before closing.
 */
package com.rallavik.huangjinkuaixun.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.UniqueActivity
import com.rallavik.huangjinkuaixun.model.UserDatabase
import com.songbai.apparms.utils.ToastUtil
import kotlinx.android.synthetic.main.fragment_account.*

// 找回密码：已注册的手机号设置新密码，成功后关闭登录页
class BtResetPwdFragment : UniqueActivity.UniFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        title_name.setTitle("找回密码")
        submit.setOnClickListener {
            val pwd = password.text.toString().trim()
            val userDao = UserDatabase.getInstanceAllowMain(requireActivity()).userDao
            // The lookup comes first, so a blank phone reports not registered rather than asking
            // for a password.
            val user = userDao.getUserByPhone(account.text.toString().trim())
            if (user == null) {
                ToastUtil.showToast("尚未注册")
            } else if (pwd.isBlank()) {
                ToastUtil.showToast("请输入新密码")
            } else {
                user.pwd = pwd
                // update matches the row by its phone key, which is unchanged here.
                userDao.update(user)
                ToastUtil.showToast("密码已重置")
                requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("success", true))
                finish()
            }
        }
    }
}
