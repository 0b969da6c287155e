// Stand-in for com.songbai.apparms' SmartDialog, which is not served: one progress dialog per activity.
package com.songbai.apparms.widget.dialog

import android.app.Activity
import android.app.ProgressDialog
import java.util.WeakHashMap

/**
 * solo reuses an activity's dialog, only updating its message; dismiss also forgets it.
 */
class SmartDialog private constructor(activity: Activity) {
    private val dialog = ProgressDialog(activity)

    fun setCancelableOnTouchOutside(cancelable: Boolean) = apply { dialog.setCanceledOnTouchOutside(cancelable) }

    fun show() {
        dialog.show()
    }

    companion object {
        private val dialogs = WeakHashMap<Activity, SmartDialog>()

        fun solo(activity: Activity, message: String): SmartDialog {
            val smartDialog = dialogs.getOrPut(activity) { SmartDialog(activity) }
            smartDialog.dialog.setMessage(message)
            return smartDialog
        }

        fun dismiss(activity: Activity) {
            dialogs.remove(activity)?.dialog?.dismiss()
        }
    }
}
