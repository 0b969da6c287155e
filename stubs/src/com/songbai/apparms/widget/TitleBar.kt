// Stand-in for com.songbai.apparms' TitleBar, which is not served: a back arrow that closes the
// activity, and the title (android:text in the layout, or setTitle).
package com.songbai.apparms.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class TitleBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val title = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        val back = TextView(context)
        back.text = "‹"
        back.textSize = 24f
        back.setPadding(24, 0, 24, 0)
        back.setOnClickListener { (context as? Activity)?.finish() }
        addView(back)
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        title.text = a.getText(0)
        a.recycle()
        title.textSize = 18f
        addView(title)
    }

    fun setTitle(text: CharSequence?) {
        title.text = text
    }
}
