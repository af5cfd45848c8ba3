/*
 * Checks MyActivity and the feedback screen against the server that ScreenTestBase runs
 * in-process. A screen opened through openScreen counts as ready only once the account id line
 * starts with the user id prefix, which happens when the user info reply reaches the main looper.
 * Members are made before the screen opens, through loginUser and buy, which call the server API
 * directly, so the screen reads their state while it sets up. The tests cover a user who is not
 * signed in, feedback, a month member who logs out, and a forever member.
 */
package com.obvalin.bidaai.ui.activitys

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.device.PolicyUrls
import app.user.UserManager
import com.daimajia.androidanimations.library.YoYo
import com.obvalin.bidaai.utils.DateFormatter
import com.obvalin.scanner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The my page. */
@RunWith(RobolectricTestRunner::class)
class MyActivityTest : ScreenTestBase() {
    /**
     * The tests read this view tag as the mark of a Glide load on the avatar: null means no remote
     * image was requested, and non-null means one was.
     */
    private val glideTag = com.bumptech.glide.R.id.glide_custom_view_target_tag

    /**
     * Returns only the activity; openScreen keeps the controller for tests that must drive the
     * lifecycle themselves.
     */
    private fun open() = openScreen().get()

    /**
     * Setup alone is not enough, because the user info reply comes from a network thread, so
     * waitFor keeps running the looper until the id text has its prefix.
     */
    private fun openScreen() = Robolectric.buildActivity(MyActivity::class.java).setup().also { c ->
        waitFor("user info") { c.get().text(R.id.tv_my_account_id).startsWith("用户ID:") }
    }

    private fun MyActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MyActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Robolectric's drawable shadow gives the resource id the drawable was loaded from, so the
     * icons can be compared by resource.
     */
    private fun MyActivity.iconRes(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun newUserSeesOfferAndRowsOpenTheirScreens() {
        // The controller is kept so that the test can pause, stop and destroy the screen at the
        // end.
        val screen = openScreen()
        val a = screen.get()
        // Nothing signs a user in here, so the page must show the non-member offer, the default
        // icons and no logout row.
        assertFalse(UserManager.getInstance().isLogin)
        assertEquals("¥0.01元开通", a.text(R.id.tv_vip_text))
        assertEquals(R.mipmap.ic_no_vip, a.iconRes(R.id.iv_vip))
        assertEquals(R.mipmap.ic_my_avat, a.iconRes(R.id.civ_my))
        assertNull("no remote avatar", a.findViewById<View>(R.id.civ_my).getTag(glideTag))
        assertTrue(a.shown(R.id.btn_vip))
        assertFalse(a.shown(R.id.item_loginout))

        // Each view id maps to the activity its click must start; both policy rows open
        // WebActivity and are told apart only by the web_url extra checked through urls.
        val rows = mapOf(
            R.id.civ_my to MobileLoginActivity::class.java, R.id.btn_vip to VipActivity::class.java,
            R.id.item_order to OrderRecordActivity::class.java, R.id.item_backcash to Backcash2Activity::class.java,
            R.id.item_aboutUs to AboutusActivity::class.java, R.id.item_userAgree to WebActivity::class.java,
            R.id.item_privacyAgree to WebActivity::class.java)
        val urls = mapOf(R.id.item_userAgree to PolicyUrls.getUserAgreementUrl(), R.id.item_privacyAgree to PolicyUrls.getPrivacyUrl())
        // getNextStartedActivity removes the intent it returns, so each pass sees only the launch
        // from its own click.
        for ((id, screen) in rows) {
            click(a.findViewById(id))
            val next = shadowOf(a).nextStartedActivity
            assertEquals(screen.name, next.component!!.className)
            urls[id]?.let { assertEquals(it, next.getStringExtra("web_url")) }
        }

        // The cancel row opens a dialog instead of a screen, and the check reads its text from the
        // platform message view.
        click(a.findViewById(R.id.item_cancel))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("注销账户请发送邮件到\nservice@mail.example", dialog.findViewById<TextView>(android.R.id.message).text.toString())

        // pulseAnimation is private, so it is read by reflection; it must be running while the
        // screen is alive.
        val pulse = MyActivity::class.java.getDeclaredField("pulseAnimation").apply { isAccessible = true }.get(a) as YoYo.YoYoString
        assertTrue(pulse.isRunning)
        // Driving the screen to destroy must stop the endless pulse; the message names what the
        // failure would mean.
        screen.pause().stop().destroy()
        assertFalse("the endless pulse outlives the screen", pulse.isRunning)
    }

    @Test
    fun feedbackReachesTheServer() {
        // Backcash2Activity is built directly, without going through the my page row.
        val a = Robolectric.buildActivity(Backcash2Activity::class.java).setup().get()
        click(a.findViewById(R.id.btn_backcash_submit))
        // An empty text is refused with a toast before any request is sent.
        assertEquals("请输入反馈内容", toast())
        // The text has spaces around it, and the server must record it trimmed, as the last
        // assertion checks.
        a.findViewById<EditText>(R.id.et_backcash).setText(" 识别很准 ")
        click(a.findViewById(R.id.btn_backcash_submit))
        // The screen finishes once the reply arrives, so isFinishing is the signal to wait for.
        waitFor("the reply") { a.isFinishing }
        assertEquals("感谢您的反馈", toast())
        assertEquals(listOf("识别很准"), server.feedback)
    }

    @Test
    fun memberSeesExpiryAndLogsOut() {
        val token = loginUser("13700137000")
        buy(token, "vip_month")
        // The expected id and expiry come from the server's own user info, with the expiry
        // formatted through the same DateFormatter pattern that the screen uses.
        val info = api("api/user/info", token)
        val a = open()
        assertEquals("用户ID:" + info.getString("idcode"), a.text(R.id.tv_my_account_id))
        assertEquals("到期时间 " + DateFormatter.formatTimestamp(info.getLong("expireTime"), DateFormatter.dateTimePattern),
            a.text(R.id.tv_vip_text))
        assertEquals(R.mipmap.ic_has_vip, a.iconRes(R.id.iv_vip))
        assertFalse(a.shown(R.id.btn_vip))
        assertNotNull("remote avatar requested", a.findViewById<View>(R.id.civ_my).getTag(glideTag))
        assertTrue(UserManager.getInstance().isVip)
        // For a signed-in user a click on the avatar starts nothing, whereas the new user's click
        // opens MobileLoginActivity.
        click(a.findViewById(R.id.civ_my))
        assertNull(shadowOf(a).nextStartedActivity)

        assertTrue(a.shown(R.id.item_loginout))
        // Logout hides the row at once; the account id changes only after a later reply, which is
        // why it is waited for.
        click(a.findViewById(R.id.item_loginout))
        assertFalse(UserManager.getInstance().isLogin)
        assertFalse(a.shown(R.id.item_loginout))
        // The wait is for any id other than the member's, since the id given to the device user is
        // not known ahead.
        waitFor("the device user") { a.text(R.id.tv_my_account_id) != "用户ID:" + info.getString("idcode") }
        assertEquals("¥0.01元开通", a.text(R.id.tv_vip_text))
        assertFalse(UserManager.getInstance().isVip)
    }

    @Test
    fun foreverMemberHasNoExpiry() {
        // A forever plan shows a fixed validity text instead of an expiry date.
        buy(loginUser("13600136000"), "vip_forever")
        assertEquals("有效期: 永久有效", open().text(R.id.tv_vip_text))
    }
}
