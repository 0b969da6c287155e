/*
 * Base for the app's Robolectric tests. Before each test StandInServer is started, which does
 * nothing if it already runs. After each test the UserDatabase singleton is closed and cleared, so
 * that the next test opens a new one. The helpers launch activities, follow a started intent, read
 * toasts and flatten view texts. waitFor is how tests meet background loads: it idles the main
 * looper, where their results are posted, until a condition holds.
 */
package com.rallavik.huangjinkuaixun

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.rallavik.huangjinkuaixun.base.UniqueActivity
import com.rallavik.huangjinkuaixun.model.UserDatabase
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/** Starts the stand-in server, and gives each test a fresh user database. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun startServer() = StandInServer.start()

    @After
    fun closeDatabase() {
        // Read with a null receiver as a static field; closing comes before clearing, so the open
        // database is released before the app builds a new instance.
        val field = UserDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as UserDatabase?)?.close()
        field.set(null, null)
    }

    val context: android.content.Context get() = RuntimeEnvironment.getApplication()

    /**
     * setup takes the activity through create, start and resume and makes it visible, so its views
     * exist once this returns.
     */
    fun <T : Activity> launch(clazz: Class<T>, intent: Intent = Intent(context, clazz)): T =
            Robolectric.buildActivity(clazz, intent).setup().get()

    /** Opens what the last startActivity of [from] asked for. */
    fun next(from: Activity): Activity {
        // nextStartedActivity takes the intent off Robolectric's queue, so each start is followed
        // once; the double bangs fail the test when nothing was started or the intent has no
        // component.
        val intent = shadowOf(from).nextStartedActivity!!
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun uniFragment(activity: Activity) = (activity as UniqueActivity).supportFragmentManager.fragments.first { it is UniqueActivity.UniFragment }

    /** Runs the main looper until [done] holds, as the background loads answer. */
    fun waitFor(done: () -> Boolean) {
        // 500 rounds with a 20 ms sleep give background work about ten seconds, and idling comes
        // first in each round so that posted results land before done is checked.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Walks the tree depth first; any TextView subclass counts, and other views give nothing.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
