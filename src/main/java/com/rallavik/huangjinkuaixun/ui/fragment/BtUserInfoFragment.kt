/*
 * Shows the logged-in user's record, found in the user database by the phone kept in HjPreference,
 * and lets the page rename the user, change the avatar or log out. Every change goes back through
 * userDao.update on the same user object, so the record on screen and the stored row match. The
 * avatar goes out to PictureSelector with request code 189 and comes back through
 * onActivityResult, which stores the path and redraws the image. Logging out empties the stored
 * phone and closes the page; nothing here deletes the user row.
 */
package com.rallavik.huangjinkuaixun.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.UniqueActivity
import com.rallavik.huangjinkuaixun.model.UserDatabase
import com.rallavik.huangjinkuaixun.utils.HjPreference
import com.rallavik.huangjinkuaixun.utils.GlideEngine
import com.songbai.apparms.utils.ToastUtil
import kotlinx.android.synthetic.main.fragment_btuserinfo.*

// 个人信息：手机号、昵称和头像，可改昵称、换头像、退出登录
class BtUserInfoFragment : UniqueActivity.UniFragment() {

    // Resolved on first use, in onPostActivityCreated, so the fragment must be attached by then or
    // requireActivity throws.
    private val userDao by lazy { UserDatabase.getInstanceAllowMain(requireActivity()).userDao }
    // The !! makes a stored phone with no matching user throw NullPointerException, so the page
    // may be opened only while someone is logged in.
    private val user by lazy { userDao.getUserByPhone(HjPreference.get().phone)!! }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_btuserinfo, container, false)
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        text_phone.text = user.phone
        edit_name.setText(user.name)
        showAvatar()
        image_avatar.setOnClickListener {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine)
                    .maxSelectNum(1)
                    .compress(true)
                    .isGif(false)
                    .forResult(189)
        }
        save.setOnClickListener {
            // Trimmed before saving, so "  Jin  " is stored as "Jin" and an all-blank entry
            // becomes an empty name.
            user.name = edit_name.text.toString().trim()
            userDao.update(user)
            ToastUtil.showToast("保存成功")
        }
        logout.setOnClickListener {
            HjPreference.get().phone = ""
            finish()
        }
    }

    private fun showAvatar() {
        // An empty avatar skips Glide, so the layout's own image stays.
        if (user.avatar.isNotEmpty()) Glide.with(this).load(user.avatar).into(image_avatar)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 189) {
            // An empty result returns early and leaves the avatar as it was.
            val picture = PictureSelector.obtainMultipleResult(data).firstOrNull() ?: return
            // The compressed copy is used when the picker made one, otherwise the picked file
            // itself.
            user.avatar = if (picture.isCompressed) picture.compressPath else picture.path
            userDao.update(user)
            showAvatar()
        }
    }
}
