// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface.
package com.scwang.smartrefresh.layout.api

interface RefreshLayout {
    /** Ends the refresh in progress; [success] tells how it went. */
    fun finishRefresh(success: Boolean)
}
