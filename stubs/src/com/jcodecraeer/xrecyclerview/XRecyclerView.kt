// Stand-in for com.jcodecraeer's XRecyclerView, which is not served: a RecyclerView with the pull
// refresh and load more switches.
package com.jcodecraeer.xrecyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class XRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    var pullRefreshEnabled = true
        private set
    var loadingMoreEnabled = true
        private set

    /**
     * The flags are only stored here, unlike XRecyclerView, which shows and drives a refresh
     * header and a load-more footer.
     */
    fun setPullRefreshEnabled(enabled: Boolean) {
        pullRefreshEnabled = enabled
    }

    fun setLoadingMoreEnabled(enabled: Boolean) {
        loadingMoreEnabled = enabled
    }
}
