/*
 * Shows the profile page. It reads the stored phone, looks up the matching user in the local
 * database and shows that user's name and circle-cropped avatar, or a login prompt if no phone is
 * stored. The view is refreshed in onResume as well as at creation, so changes made on other
 * screens appear when the user comes back. All clicks go through one onClick, which sends the user
 * to login while no phone is stored.
 */
package com.rallavik.huangjinkuaixun.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.UniqueActivity
import com.rallavik.huangjinkuaixun.model.UserDatabase
import com.rallavik.huangjinkuaixun.ui.activity.HAboutUsActivity
import com.rallavik.huangjinkuaixun.ui.activity.LoginActivity
import com.rallavik.huangjinkuaixun.ui.activity.PrivacyPolicyActivity
import com.rallavik.huangjinkuaixun.utils.HjPreference
import com.songbai.apparms.Launcher
import com.songbai.apparms.utils.ToastUtil
import kotlinx.android.synthetic.main.fragment_btmine.*
import org.jetbrains.anko.custom.async

class BtMineFragment : UniqueActivity.UniFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_btmine, container, false)
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        myClear.setOnClickListener(this)
        myFeedback.setOnClickListener(this)
        myShare.setOnClickListener(this)
        myAboutUs.setOnClickListener(this)
        user_name.setOnClickListener(this)
        mine_image.setOnClickListener(this)
        btn_privacy_policy.setOnClickListener(this)

        changeNameView()

    }

    /**
     * An empty phone means logged out. If a phone is stored but no user matches it, the views keep
     * what they showed before.
     */
    private fun changeNameView() {
        val phone = HjPreference.get().getPhone()
        if (phone != ""){
            // A synchronous lookup called here from lifecycle callbacks.
            val userInfo = UserDatabase.getInstanceAllowMain(activity!!).userDao.getUserByPhone(phone)
            if (userInfo != null){
                // A blank name leaves the current text unchanged.
                if (!userInfo.name.isBlank()) user_name.text = userInfo.name
                val url = userInfo.avatar
                if (url != ""){
                    // Runs only when the stored avatar address is non-empty; otherwise the current
                    // image stays.
                    Glide.with(this).applyDefaultRequestOptions(RequestOptions.circleCropTransform()).load(url).into(mine_image)
                }
            }

        }else{
            user_name.text = "用户请登录"
            // Resets the avatar shown while a user was logged in.
            mine_image.setImageDrawable(resources.getDrawable(R.drawable.mine_avatar))
        }
    }

    override fun onClick(v: View?) {
        // A phone that is empty or only whitespace counts as logged out. Then any button opens
        // login and nothing else runs.
        if (HjPreference.get().getPhone().isBlank()){
            Launcher.with(this,LoginActivity::class.java).execute()
            return
        }
        when(v?.id) {
            // The name and the avatar both open the user info screen.
            R.id.user_name, R.id.mine_image -> UniqueActivity.launcher(this, BtUserInfoFragment::class.java).execute()
            R.id.myClear -> {
                // Glide clears its memory cache only on the main thread and its disk cache only off it
                Glide.get(activity!!).clearMemory()
                // Anko's async runs the disk clear off the main thread.
                async {
                    Glide.get(this@BtMineFragment.activity!!).clearDiskCache()
                }
                requireActivity().runOnUiThread {
                    ToastUtil.showToast("清除缓存成功")
                }
            }
            R.id.myFeedback -> UniqueActivity.launcher(this, BtFeedbackFragment::class.java).execute()
            R.id.myShare -> shareFriend()
            R.id.myAboutUs -> Launcher.with(this, HAboutUsActivity::class.java).execute()
            R.id.btn_privacy_policy -> Launcher.with(this, PrivacyPolicyActivity::class.java).execute()
        }
    }


    private fun shareFriend() {

        // A plain-text share shown through the system chooser, so the user picks the target app.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享")
        shareIntent.putExtra(Intent.EXTRA_TEXT, "一起来玩")
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(Intent.createChooser(shareIntent, "分享"))
    }

    /**
     * Re-reads the login state each time the page is shown again, for example after returning from
     * login or from editing user info.
     */
    override fun onResume() {
        super.onResume()
        changeNameView()
    }
}
