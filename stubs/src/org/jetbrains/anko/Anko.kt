// Stand-in for Anko, which is not served: the context of a background block, uiThread and find.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.view.View
import java.lang.ref.WeakReference

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val mainHandler = Handler(Looper.getMainLooper())

// Runs f on the main thread with the receiver of async, unless that is gone.
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    /**
     * This always posts, unlike Anko, which runs f at once when it is called on the main thread.
     */
    mainHandler.post { f(ref) }
    return true
}

inline fun <reified T : View> View.find(id: Int): T = findViewById(id)
