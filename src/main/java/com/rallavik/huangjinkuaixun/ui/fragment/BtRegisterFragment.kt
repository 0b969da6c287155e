/*
 * Registration screen on the shared account layout, hosted by UniqueActivity. Submit trims both
 * fields and rejects blanks and any phone already stored. Otherwise it inserts a user whose name
 * is the phone, returns RESULT_OK with success true and closes the host.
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
import com.rallavik.huangjinkuaixun.model.User
import com.rallavik.huangjinkuaixun.model.UserDatabase
import com.songbai.apparms.utils.ToastUtil
import kotlinx.android.synthetic.main.fragment_account.*

// 注册：新手机号和密码建立用户，成功后关闭登录页
class BtRegisterFragment : UniqueActivity.UniFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        // The synthetic views exist here because onPostActivityCreated runs from onViewCreated.
        title_name.setTitle("注册")
        submit.setOnClickListener {
            val phone = account.text.toString().trim()
            val pwd = password.text.toString().trim()
            val userDao = UserDatabase.getInstanceAllowMain(requireActivity()).userDao
            if (phone.isBlank() || pwd.isBlank()) {
                ToastUtil.showToast("请输入手机号和密码")
            } else if (userDao.getUserByPhone(phone) != null) {
                ToastUtil.showToast("该手机号已注册")
            } else {
                userDao.insert(User(phone, phone, pwd))
                ToastUtil.showToast("注册成功")
                // Only a caller that started this screen for a result sees this.
                requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("success", true))
                finish()
            }
        }
    }
}
