/*
 * Drives the account screens end to end on Robolectric: login, register and reset, the mine tab,
 * the user info page and feedback. fill and login type into the account and password fields and
 * press a button; account and pictures deliver activity results by hand, because a started
 * activity is only recorded here and its result must be passed back to the activity that asked.
 * Checks rest on isFinishing, the last toast, and what the stored phone and the user database hold
 * afterwards.
 */
package com.rallavik.huangjinkuaixun

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.rallavik.huangjinkuaixun.base.UniqueActivity
import com.rallavik.huangjinkuaixun.model.UserDatabase
import com.rallavik.huangjinkuaixun.ui.activity.HAboutUsActivity
import com.rallavik.huangjinkuaixun.ui.activity.LoginActivity
import com.rallavik.huangjinkuaixun.ui.activity.MainActivity
import com.rallavik.huangjinkuaixun.ui.activity.PrivacyPolicyActivity
import com.rallavik.huangjinkuaixun.ui.fragment.BtFeedbackFragment
import com.rallavik.huangjinkuaixun.utils.HjPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AccountTest : AppTest() {

    /**
     * The same field ids serve the login page and the register and reset pages, so one helper
     * fills all three.
     */
    private fun fill(activity: Activity, phone: String, pwd: String, button: Int) {
        activity.findViewById<EditText>(R.id.account).setText(phone)
        activity.findViewById<EditText>(R.id.password).setText(pwd)
        activity.findViewById<View>(button).performClick()
    }

    /**
     * A fresh LoginActivity each time; a page that finishes has accepted the phone and password.
     */
    private fun login(phone: String, pwd: String) = launch(LoginActivity::class.java).also { fill(it, phone, pwd, R.id.next) }

    // Opens register or reset from the login page, submits, and hands the result back to the login.
    private fun account(login: Activity, link: Int, phone: String, pwd: String): Activity {
        login.findViewById<View>(link).performClick()
        // The intent and request code the login page started the register or reset page with.
        val started = shadowOf(login).nextStartedActivityForResult
        // Builds that page from the same intent, so it opens the fragment the login page asked
        // for.
        val page = launch(UniqueActivity::class.java, started.intent)
        fill(page, phone, pwd, R.id.submit)
        // Only a page that finished has a result to pass; receiveResult hands its code and data to
        // the login page.
        if (page.isFinishing) shadowOf(login).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        return page
    }

    // The picker ignores a second open within 800 ms.
    private fun openPicker(view: View) {
        Thread.sleep(850)
        view.performClick()
    }

    private fun pictures(activity: Activity, vararg paths: String) {
        val started = shadowOf(activity).nextStartedActivityForResult
        // Each LocalMedia gets only a path, so BtUserInfoFragment, with nothing compressed, saves
        // this path.
        val media = paths.map { LocalMedia().apply { path = it } }
        // receiveResult matches the request code the picker was started with, so the page's
        // onActivityResult sees its own code and RESULT_OK.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(media))
    }

    @Test
    fun seededUserLogsInWhileUnknownPhoneAndWrongPasswordAreToldApart() {
        val short = launch(LoginActivity::class.java)
        // The seven-digit phone leaves next disabled, so a login cannot even be tried.
        fill(short, "1780000", "123456", R.id.back)
        assertFalse(short.findViewById<View>(R.id.next).isEnabled)
        // An unknown phone and a wrong password get different toasts, not yet registered and wrong
        // password, and neither stores a phone.
        assertFalse(login("13900000000", "123456").isFinishing)
        assertEquals("尚未注册", toast())
        assertFalse(login("17800000000", "654321").isFinishing)
        assertEquals("密码错误", toast())
        assertEquals("", HjPreference.get().phone)
        assertTrue(login("17800000000", "123456").isFinishing)
        assertEquals("17800000000", HjPreference.get().phone)
    }

    @Test
    fun registerClosesLoginAndTheNewUserLogsInButATakenPhoneIsRefused() {
        val login = launch(LoginActivity::class.java)
        assertTrue(account(login, R.id.register, "13911112222", "abc123").isFinishing)
        // A successful register finishes the login page under it as well.
        assertTrue(login.isFinishing)
        assertTrue(login("13911112222", "abc123").isFinishing)
        // Registering a phone that already has an account keeps the page open with the
        // already-registered toast.
        assertFalse(account(launch(LoginActivity::class.java), R.id.register, "13911112222", "x").isFinishing)
        assertEquals("该手机号已注册", toast())
    }

    @Test
    fun resetGivesANewPasswordToARegisteredPhoneOnly() {
        // Reset refuses a phone with no account, just as login does.
        assertFalse(account(launch(LoginActivity::class.java), R.id.forgetPsd, "13900000000", "654321").isFinishing)
        assertEquals("尚未注册", toast())
        val login = launch(LoginActivity::class.java)
        assertTrue(account(login, R.id.forgetPsd, "17800000000", "654321").isFinishing)
        assertTrue(login.isFinishing)
        // After the reset the old password fails and the new one works.
        assertFalse(login("17800000000", "123456").isFinishing)
        assertTrue(login("17800000000", "654321").isFinishing)
    }

    @Test
    fun minePageFollowsLoginNameAvatarAndLogout() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.findViewById<View>(R.id.tab_mine).performClick()
        // The mine fragment's views appear only once its transaction runs, so the test waits for
        // them.
        waitFor { main.findViewById<View>(R.id.user_name) != null }
        val name = main.findViewById<TextView>(R.id.user_name)
        assertEquals("用户请登录", name.text)
        main.findViewById<View>(R.id.myAboutUs).performClick()
        // Without a stored phone, rows such as about us lead to the login page first.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        launch(LoginActivity::class.java).also { fill(it, "17800000000", "123456", R.id.next) }
        // The mine page picks up the new login when it resumes, so pause and resume act as coming
        // back to it.
        controller.pause().resume()
        assertEquals("17800000000", name.text)

        name.performClick()
        // Tapping the name opens the user info page as the next activity.
        val info = next(main)
        assertEquals("17800000000", info.findViewById<TextView>(R.id.text_phone).text)
        info.findViewById<EditText>(R.id.edit_name).setText("金先生")
        info.findViewById<View>(R.id.save).performClick()
        openPicker(info.findViewById(R.id.image_avatar))
        pictures(info, "/sdcard/avatar.png")
        // The database row itself holds the picked path, not only the page.
        assertEquals("/sdcard/avatar.png", UserDatabase.getInstanceAllowMain(context).userDao.getUserByPhone("17800000000").avatar)
        controller.pause().resume()
        // After resume the saved name replaces the phone in the header.
        assertEquals("金先生", name.text)

        info.findViewById<View>(R.id.logout).performClick()
        assertTrue(info.isFinishing)
        // Logout empties the stored phone, so the resumed mine page asks for a login again.
        controller.pause().resume()
        assertEquals("用户请登录", name.text)
    }

    @Test
    fun mineRowsOpenTheirPagesOrDoTheirWork() {
        // Storing the phone directly is enough to count as logged in for these rows.
        HjPreference.get().phone = "17800000000"
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.tab_mine).performClick()
        waitFor { main.findViewById<View>(R.id.myClear) != null }
        main.findViewById<View>(R.id.myClear).performClick()
        waitFor { toast() == "清除缓存成功" }
        main.findViewById<View>(R.id.myShare).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent, whose EXTRA_TEXT carries the share line.
        assertEquals("一起来玩", (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))
        main.findViewById<View>(R.id.myFeedback).performClick()
        assertTrue(uniFragment(next(main)) is BtFeedbackFragment)
        main.findViewById<View>(R.id.myAboutUs).performClick()
        // The about us and privacy pages are checked by their long strings appearing among the
        // visible texts.
        assertTrue(texts(next(main).window.decorView).contains(context.getString(R.string.about_us)))
        main.findViewById<View>(R.id.btn_privacy_policy).performClick()
        val policy = next(main)
        assertTrue(policy is PrivacyPolicyActivity && texts(policy.window.decorView).contains(context.getString(R.string.privacy_policy)))
    }

    @Test
    fun feedbackCountsTextAndPicturesAndSubmits() {
        val from = launch(LoginActivity::class.java)
        // LoginActivity is only a host to start from; the feedback fragment opens in its own
        // UniqueActivity.
        UniqueActivity.launcher(from, BtFeedbackFragment::class.java).execute()
        val page = next(from)
        val content = page.findViewById<EditText>(R.id.content)
        val submit = page.findViewById<View>(R.id.submit)
        assertFalse(submit.isEnabled)
        // 120 characters are typed but the counter stops at 100, and any text enables submit.
        content.setText("金".repeat(120))
        assertEquals("100/100", page.findViewById<TextView>(R.id.contentNum).text)
        assertTrue(submit.isEnabled)

        val pictures = page.findViewById<RecyclerView>(R.id.recycleView)
        // Measuring and laying out makes the RecyclerView create child views; before that
        // getChildAt(0) is null.
        pictures.measure(0, 0)
        pictures.layout(0, 0, 1000, 200)
        // With no pictures the only cell is the add cell, so child 0 holds it.
        openPicker(pictures.getChildAt(0).findViewById(R.id.add))
        pictures(page, "/sdcard/a.png", "/sdcard/b.png")
        // Two pictures give the 2/3 counter and three cells, the third being the add cell.
        assertEquals("2/3", page.findViewById<TextView>(R.id.imageNum).text)
        assertEquals(3, pictures.adapter!!.itemCount)

        submit.performClick()
        assertEquals("反馈成功", toast())
        assertTrue(page.isFinishing)
    }
}
