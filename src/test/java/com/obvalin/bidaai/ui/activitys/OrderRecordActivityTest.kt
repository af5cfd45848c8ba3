/*
 * Checks OrderRecordActivity's order list, which is refreshed by a simulated pull-to-refresh. Each
 * pull sets the layout to refreshing, calls its refresh listener directly and waits until the
 * server reply ends the refresh. The list is then measured and laid out by hand so that its rows
 * exist as children. The test lists the orders before and after two purchases, copies an order
 * number, and pulls once more after logout.
 */
package com.obvalin.bidaai.ui.activitys

import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.user.UserManager
import com.obvalin.scanner.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Order records. */
@RunWith(RobolectricTestRunner::class)
class OrderRecordActivityTest : ScreenTestBase() {
    @Test
    fun listsOrdersAfterRefreshAndCopiesTheNumber() {
        val token = loginUser("13500135000")
        val a = Robolectric.buildActivity(OrderRecordActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.recy_drawcash)
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.srl_drawcash)
        // A pull: the layout shows refreshing and, as its spinner settles, calls the listener it holds; the reply ends
        // the refresh.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // Without laidOut the RecyclerView would have no child views, so getChildAt would find no
        // rows to inspect.
        val pull = {
            refresh.isRefreshing = true
            (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            waitFor("the records") { !refresh.isRefreshing }
            list.laidOut()
        }
        pull()
        // With no orders the adapter still holds one item, an empty row that has no order number
        // view.
        assertEquals(1, list.adapter!!.itemCount)
        assertNull("the empty row", list.getChildAt(0).findViewById<TextView>(R.id.tv_orderrecord_no))

        // buy returns each order's tid; the month plan is bought first and the year plan second.
        val month = buy(token, "vip_month")
        val year = buy(token, "vip_year")
        pull()
        assertEquals(2, list.adapter!!.itemCount)
        // Row 0 holds the year order, which was bought second, so the newer order comes first and
        // the month order sits at row 1.
        val row = list.getChildAt(0)
        assertEquals("年度会员", row.findViewById<TextView>(R.id.tv_orderrecord_name).text.toString())
        assertEquals("￥69", row.findViewById<TextView>(R.id.tv_orderrecord_money).text.toString())
        assertEquals("订单编号:$year", row.findViewById<TextView>(R.id.tv_orderrecord_no).text.toString())

        // The copy button of row 1 must put the month order's tid on the clipboard, and its toast
        // confirms the copy.
        click(list.getChildAt(1).findViewById(R.id.tv_orderrecord_copy))
        assertEquals("订单号已复制到剪切板!", toast())
        val clipboard = a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(month, clipboard.primaryClip!!.getItemAt(0).text.toString())

        UserManager.getInstance().logout() // the server refuses: the refresh ends and the list stays
        // The pull still has to end, because pull waits for refreshing to clear, and the adapter
        // keeps its two earlier rows.
        pull()
        assertEquals(2, list.adapter!!.itemCount)
    }
}
