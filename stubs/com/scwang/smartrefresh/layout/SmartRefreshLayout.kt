// Stand-in for SmartRefreshLayout 1.x: pull-to-refresh handed on to androidx SwipeRefreshLayout (one child).
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener as SmartOnRefreshListener

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs), RefreshLayout {

    fun setOnRefreshListener(listener: SmartOnRefreshListener) {
        super.setOnRefreshListener { listener.onRefresh(this) }
    }

    /**
     * The success flag is ignored here; SmartRefreshLayout shows the outcome in its header.
     */
    override fun finishRefresh(success: Boolean) {
        isRefreshing = false
    }
}
