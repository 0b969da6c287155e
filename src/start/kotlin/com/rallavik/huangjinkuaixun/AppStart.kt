/*
 * Boots the real app under Robolectric with native graphics so the first screen can be drawn to a
 * bitmap. Idling the main looper in the wait loop lets results posted back from background loads
 * be applied before the screen is read; show then prints the same laid-out view tree that is drawn
 * to the PNG.
 */
package com.rallavik.huangjinkuaixun

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import java.io.File

/**
 * Starts the app as a person opens it: the stand-in servers, then the launcher activity from the
 * manifest; waits for the home list, prints what the screen shows and writes target/screen.png.
 * Run by the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage finds the activity the manifest marks as launcher; the !!
        // fails the run if there is none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup takes the activity through create, start, resume and becoming visible.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent)
                .setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        var settled = 0
        // At most 500 rounds of about 20 ms, roughly ten seconds; settled counts only rounds after
        // the list has items, so the loop stops on the 26th such round, after about half a second.
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            // Once the list is there, a moment more lets the banner's image arrive.
            if ((list.adapter?.itemCount ?: 0) > 0 && ++settled > 25) break
            Thread.sleep(20)
        }
        val screen = activity.window.decorView
        // Lays the view out again at its current size so anything changed in the last rounds is
        // placed before drawing.
        screen.layout(0, 0, screen.width, screen.height)
        println("---- screen ----")
        show(screen)
        // createBitmap rejects a zero width or height, so the decor view must already have a size
        // from setup.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target directory has to exist
        // already.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- written to target/screen.png ----")
    }

    private fun show(view: View) {
        // GONE and INVISIBLE views are skipped with all their children; texts print depth first,
        // in child order.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
