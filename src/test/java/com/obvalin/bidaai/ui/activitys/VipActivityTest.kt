/*
 * Checks VipActivity's plan list, plan choice, payment and back handling. open waits until the
 * plans RecyclerView has an adapter, which marks the arrival of the plans reply. Payment goes
 * through PayDialog, and its outcome is set by two switches: PayHelper.paidForTests on the client
 * side and StandInServer.paid on the server side. The unpaid method in ScreenTestBase resets both
 * switches after each test. The tests also check the behaviour reports and status checks that the
 * server records.
 */
package com.obvalin.bidaai.ui.activitys

import android.content.Intent
import android.view.KeyEvent
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.VipAdapter
import app.user.UserManager
import com.obvalin.bidaai.MintsApplication
import com.obvalin.bidaai.ui.widgets.BackPayDialog
import com.obvalin.bidaai.ui.widgets.PayDialog
import com.obvalin.scanner.R
import com.obvalin.scanner.ui.activities.OCRActivity
import com.obvalin.ttsdk.server.TTServerSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pay.PayHelper
import standin.StandInServer

/** VIP plans and payment. */
@RunWith(RobolectricTestRunner::class)
class VipActivityTest : ScreenTestBase() {
    /**
     * An intent is passed only for guide mode; with null the activity is built with its default
     * intent.
     */
    private fun open(intent: Intent? = null): VipActivity =
        Robolectric.buildActivity(VipActivity::class.java, intent).setup().get().also { a ->
            waitFor("the plans") { a.plans().adapter != null }
        }

    private fun VipActivity.plans() = findViewById<RecyclerView>(R.id.rvVip)
    private fun VipActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Pays the selected plan through the pay dialog on the channel's radio button. */
    private fun VipActivity.pay(channel: Int) {
        // tvVipPay opens the pay dialog, a channel radio button is checked, and then the dialog's
        // own pay button is clicked.
        click(findViewById(R.id.tvVipPay))
        val dialog = ShadowDialog.getLatestDialog() as PayDialog
        dialog.findViewById<RadioButton>(channel).isChecked = true
        click(dialog.findViewById(R.id.tv_dialogpay_pay))
    }

    @Test
    fun deviceLoginPlansAndPayment() {
        TTServerSDK.getInstance(MintsApplication.getAppContext())
        val a = open()
        // No loginUser call precedes this, so the token must come from the screen itself, which
        // the test name calls device login.
        assertFalse(UserManager.getInstance().token.isNullOrEmpty())
        val plans = a.plans().laidOut()
        // There are four plans, and the description and hint show the first-month offer before any
        // choice is made.
        assertEquals(4, plans.adapter!!.itemCount)
        assertEquals("仅需0.01元，畅享全部识别功能", a.text(R.id.tv_vip_desc))
        assertEquals("新用户首月仅需0.01元", a.text(R.id.tv_vip_hint))

        // Choosing the row at index 2 moves the adapter's position to 2 and switches the hint to
        // that plan's per-month text.
        click(plans.getChildAt(2).findViewById(R.id.rlVipItemRoot))
        assertEquals(2, (plans.adapter as VipAdapter).getPosition())
        assertEquals("折合每月不到6元", a.text(R.id.tv_vip_hint))

        // With the agreement unchecked, the pay button only shows a toast and opens no dialog, so
        // the box is checked again before paying.
        a.findViewById<CheckBox>(R.id.cbVipAgreement).isChecked = false
        click(a.findViewById(R.id.tvVipPay))
        assertEquals("请勾选同意《会员付费协议》", toast())
        a.findViewById<CheckBox>(R.id.cbVipAgreement).isChecked = true

        // Both paid switches are still false here, so the server records a status check with
        // clientOk=false paid=false; the extra frame lets that reply be handled before isVip is
        // read.
        a.pay(R.id.rb_dialogpay_alipay)
        waitFor("payClick") { server.lastReport("/v2/behavior")?.contains("payClick") == true }
        waitFor("the order status") { server.statusChecks.any { it.endsWith(" clientOk=false paid=false") } }
        frame()
        assertFalse("billing answers unpaid", UserManager.getInstance().isVip)

        // Both switches are turned on, so the client and the server both report a paid order, and
        // the second payment, through the other channel, ends with VIP status.
        PayHelper.paidForTests = true
        StandInServer.paid = true
        a.pay(R.id.rb_dialogpay_weixin)
        waitFor("VIP") { UserManager.getInstance().isVip }
        assertEquals("支付成功", toast())
        waitFor("paySuccess") { server.lastReport("/v2/behavior")?.contains("paySuccess") == true }
    }

    @Test
    fun backOffersTheFirstPlanAndGuideGoesOn() {
        val a = open()
        // onKeyDown is called directly with a back key press; the screen answers with a
        // BackPayDialog at the first plan's price.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val dialog = ShadowDialog.getLatestDialog() as BackPayDialog
        assertTrue(dialog.isShowing)
        assertEquals("¥0.01", dialog.findViewById<TextView>(R.id.tv_dialog_backpay_price).text.toString())
        // Cancelling that dialog finishes the screen in normal mode.
        click(dialog.findViewById(R.id.iv_dialog_backpay_cancel))
        assertTrue(a.isFinishing)

        // With IS_GUIDE set, the back icon and a cancel must also start OCRActivity before the
        // screen finishes.
        val guide = open(Intent(MintsApplication.getAppContext(), VipActivity::class.java).putExtra("IS_GUIDE", true))
        click(guide.findViewById(R.id.iv_vip_back))
        click((ShadowDialog.getLatestDialog() as BackPayDialog).findViewById(R.id.iv_dialog_backpay_cancel))
        assertEquals(OCRActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        assertTrue(guide.isFinishing)
    }
}
