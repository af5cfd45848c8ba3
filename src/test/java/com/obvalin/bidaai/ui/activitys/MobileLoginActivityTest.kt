package com.obvalin.bidaai.ui.activitys

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.user.UserManager
import com.obvalin.bidaai.utils.ClickGuard
import com.obvalin.scanner.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import pay.PayHelper
import standin.StandInServer
import java.time.Duration

/** The stand-in server in-process with app.server pointing at it, and what the screen tests share. */
abstract class ScreenTestBase {
    companion object {
        lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StandInServer.start(0)
            System.setProperty("app.server", server.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            System.clearProperty("app.server")
            server.stop()
        }
    }

    /**
     * The screens run endless animations (pulses, shimmer, barrage). With frames running freely idle() would never end,
     * so frames are paused and [frame] lets one pass (a pending layout pass also holds back posted messages).
     */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    @After
    fun unpaid() {
        StandInServer.paid = false
        PayHelper.paidForTests = false
    }

    /** Runs the main looper until [done]; the API's replies reach it from network threads. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what (last toast: ${toast()})" }
            Thread.sleep(20)
            frame()
        }
    }

    /** Lets time pass frame by frame, so that what posts itself again (a countdown) keeps running. */
    fun idleFor(seconds: Int) = repeat(seconds * 50) { frame() }

    /** ClickGuard drops a second click on one id within 500 ms (wall clock); a guard call for no id resets it. */
    fun click(v: View) {
        ClickGuard.isFastClick(View.NO_ID)
        assertTrue(v.performClick())
        frame()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun RecyclerView.laidOut() = apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /** A call to the server's API as the app makes it (form fields, token header); returns "data". */
    fun api(path: String, token: String?, vararg form: Pair<String, String>): JSONObject {
        val request = Request.Builder().url(server.baseUrl() + "/" + path)
        if (token != null) request.header("token", token)
        if (form.isNotEmpty()) request.post(FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build())
        val reply = JSONObject(OkHttpClient().newCall(request.build()).execute().body!!.string())
        assertEquals(reply.toString(), 200, reply.getInt("status"))
        return reply.optJSONObject("data") ?: JSONObject()
    }

    /** Signs a mobile user in on the server and keeps it as LoginPresenter does; returns the token. */
    fun loginUser(mobile: String): String {
        api("api/sms/send", null, "mobile" to mobile)
        val user = api("api/user/login", null, "mobile" to mobile, "code" to server.smsCode(mobile))
        UserManager.getInstance().login(user.getString("token"), user.getString("userId"), mobile)
        return user.getString("token")
    }

    /** Buys the plan with the server's billing switched to paid; returns the order's tid. */
    fun buy(token: String, pid: String): String {
        val tid = api("api/order/create", token, "channel" to "ALIPAY", "pid" to pid).getString("tid")
        StandInServer.paid = true
        api("api/order/status?tid=$tid&clientOk=true", token)
        StandInServer.paid = false
        return tid
    }
}

/** SMS login. */
@RunWith(RobolectricTestRunner::class)
class MobileLoginActivityTest : ScreenTestBase() {
    private val activity = lazy { Robolectric.buildActivity(MobileLoginActivity::class.java).setup().get() }
    private val phone get() = activity.value.findViewById<EditText>(R.id.etLoginMobile)
    private val code get() = activity.value.findViewById<EditText>(R.id.etLoginCode)
    private val send get() = activity.value.findViewById<TextView>(R.id.tvLoginSendcode)
    private val next get() = activity.value.findViewById<TextView>(R.id.tvLoginNext)

    @Test
    fun loginWithTheServersCode() {
        phone.setText("138001")
        click(send)
        assertEquals("请输入手机号", toast())
        phone.setText("13800138000")
        assertEquals("138 0013 8000", phone.text.toString())
        click(next)
        assertEquals("请输入验证码", toast())

        click(send)
        assertFalse(send.isEnabled)
        assertEquals("（60）重新获取", send.text.toString())
        idleFor(1)
        assertEquals("（59）重新获取", send.text.toString())
        waitFor("the SMS code") { server.smsCode("13800138000") != null }

        code.setText(server.smsCode("13800138000"))
        click(next)
        assertEquals("请勾选同意后再进行登录", toast())
        assertFalse(UserManager.getInstance().isLogin)

        activity.value.findViewById<CheckBox>(R.id.mobileloginCheck).isChecked = true
        click(next)
        waitFor("login") { toast() == "登录成功" }
        assertTrue(UserManager.getInstance().isLogin)
        assertEquals("13800138000", UserManager.getInstance().savedMobile)
        assertFalse(UserManager.getInstance().token.isNullOrEmpty())

        idleFor(60)
        assertEquals("重新获取", send.text.toString())
        assertTrue(send.isEnabled)
    }

    @Test
    fun wrongCodeIsRefusedAndSavedMobileFillsTheForm() {
        UserManager.getInstance().login("old", "1", "13900139000")
        UserManager.getInstance().logout()
        assertEquals("139 0013 9000", phone.text.toString())
        activity.value.findViewById<CheckBox>(R.id.mobileloginCheck).isChecked = true
        click(send)
        waitFor("the SMS code") { server.smsCode("13900139000") != null }
        code.setText(if (server.smsCode("13900139000") == "000000") "111111" else "000000")
        click(next)
        waitFor("the refusal") { toast() == "验证码错误" }
        assertFalse(UserManager.getInstance().isLogin)
        assertNull(UserManager.getInstance().token)
    }
}
