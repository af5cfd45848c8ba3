/*
 * Runs the phone-number and SMS-code login screen, passing user input to a LoginPresenter and
 * receiving its result through the LoginView callback. initData attaches the presenter, prepares
 * the views and then binds click listeners, so a click can reach the presenter only after it has a
 * view to report to. Sending a code starts a 60-second countdown that keeps the send button
 * disabled, while logging in also needs a 4-character code and the agreement checkbox ticked. The
 * presenter is detached in onDestroy.
 */
package com.obvalin.bidaai.ui.activitys

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.bidaai.ui.widgets.ClearEditText
import com.obvalin.bidaai.utils.KeyboardUtils
import com.obvalin.bidaai.utils.LogUtils
import com.obvalin.bidaai.utils.SpanUtils
import com.obvalin.bidaai.utils.ToastUtils
import com.obvalin.scanner.R
import app.device.PolicyUrls
import app.user.UserManager
import view.LoginView
import app.vip.LoginPresenter
import com.obvalin.bidaai.utils.ClickGuard

@Suppress("DEPRECATION")
class MobileLoginActivity : BaseActivity(), LoginView, View.OnClickListener {
    /**
     * Built on first access, which happens in initData; the same instance serves every sendCode
     * and login call until onDestroy detaches it.
     */
    private val loginPresenter by lazy { LoginPresenter() }
    private var savedMobile: String? = null
    /**
     * Mirrors the agreement checkbox through its change listener; only the login path checks it,
     * and sending a code does not.
     */
    private var agreed: Boolean = false
    /**
     * Seconds left before the send-code button is enabled again, set to 60 by startCountdown and
     * lowered once per tick.
     */
    var countdown: Int = 0
    private var countdownRunnable: Runnable? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_mobile_login
    }

    /**
     * Attaching before binding listeners means any sendCode or login call made from onClick finds
     * the view already attached.
     */
    override fun initData() {
        loginPresenter.attachView(this)
        initViews()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLoginSendcode).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLoginNext).setOnClickListener(this)
        findViewById<CheckBox>(R.id.mobileloginCheck).setOnCheckedChangeListener { _, isChecked ->
            agreed = isChecked
        }
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_title_header).text = "手机号登录"

        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)

        val etLoginMobile = findViewById<ClearEditText>(R.id.etLoginMobile)
        KeyboardUtils.showKeyboard(etLoginMobile)

        // A non-empty saved number is put into the field so a returning user does not have to type
        // it again.
        savedMobile = UserManager.getInstance().getSavedMobile()
        if (!TextUtils.isEmpty(savedMobile)) {
            etLoginMobile.setText(savedMobile)
            etLoginMobile.setSelection(savedMobile!!.length + 2)
        }

        // Builds the agreement sentence with two clickable titles, each opening WebActivity with
        // its title and URL under the keys web_title and web_url.
        SpanUtils.with(findViewById<TextView>(R.id.tvMobileAgreement))
            .append("已阅读并同意")
            .append("《用户注册协议》")
            .clickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val bundle = Bundle()
                    bundle.putString("web_title", getString(R.string.register_name))
                    bundle.putString("web_url", PolicyUrls.getUserAgreementUrl())
                    openActivity(WebActivity::class.java, bundle)
                }

                // Draws the link text in the accent colour with no underline, so it stands out
                // from the plain text around it.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.color_FF9837)
                    ds.isUnderlineText = false
                }
            })
            .append("、")
            .append("《用户隐私协议》")
            .clickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val bundle = Bundle()
                    bundle.putString("web_title", getString(R.string.privacy_name))
                    bundle.putString("web_url", PolicyUrls.getPrivacyUrl())
                    openActivity(WebActivity::class.java, bundle)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.color_FF9837)
                    ds.isUnderlineText = false
                }
            })
            .append("与您的利益切身相关。请您注册前务必仔细阅读!")
            .create()
    }

    override fun hasToolbarBackground(): Boolean {
        return false
    }

    /**
     * Disables the send-code button and then counts down on the button's own message queue. It
     * shows (60) at first, runs a tick every second and re-enables the button on the 60th tick,
     * when countdown reaches 0.
     */
    @SuppressLint("SetTextI18n")
    fun startCountdown() {
        countdown = 60
        val sendCodeView = findViewById<TextView>(R.id.tvLoginSendcode)
        if (sendCodeView != null) {
            sendCodeView.isEnabled = false
            sendCodeView.text = "（" + countdown + "）重新获取"
            // Each run posts itself again on the same view until the count is zero, so only one
            // chain of ticks is active per call.
            countdownRunnable = object : Runnable {
                override fun run() {
                    countdown--
                    LogUtils.d("login", "login num:$countdown")
                    if (countdown == 0) {
                        sendCodeView.text = "重新获取"
                        sendCodeView.isEnabled = true
                    } else {
                        sendCodeView.text = "（" + countdown + "）重新获取"
                        sendCodeView.postDelayed(this, 1000)
                    }
                }
            }
            sendCodeView.postDelayed(countdownRunnable, 1000)
        }
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps, judged by ClickGuard for the clicked view's id, are dropped before
        // any branch runs.
        if (ClickGuard.isFastClick(v?.id)) {
            return
        }
        when (v?.id) {
            com.obvalin.scanner.stzj.R.id.iv_left_icon -> finish()
            com.obvalin.scanner.stzj.R.id.tvLoginSendcode -> {
                val phoneNum = findViewById<ClearEditText>(R.id.etLoginMobile).text.toString().trim()
                // The length counts the trimmed text, including any inner spaces, but the number
                // sent has every space removed. For example, "138 1234 5678" has 13 characters,
                // passes the check and is sent as 13812345678.
                if (phoneNum.length < 13) {
                    showToast("请输入手机号")
                    return
                }
                // The countdown starts before the request, so the button is disabled at once,
                // whatever the request's outcome.
                startCountdown()
                loginPresenter.sendCode(phoneNum.replace(" ".toRegex(), ""))
            }
            com.obvalin.scanner.stzj.R.id.tvLoginNext -> {
                val phoneNum = findViewById<ClearEditText>(R.id.etLoginMobile).text.toString().trim()
                if (phoneNum.length < 13) {
                    showToast("请输入手机号")
                    return
                }
                val smsCode = findViewById<ClearEditText>(R.id.etLoginCode).text.toString().trim()
                if (smsCode.length < 4) {
                    showToast("请输入验证码")
                    return
                } else {
                    // The agreement is checked only after both inputs pass. If it is missing, a
                    // toast is shown and the checkbox row shakes after 200 ms.
                    if (!agreed) {
                        ToastUtils.show(this, "请勾选同意后再进行登录")
                        findViewById<LinearLayout>(R.id.llMobileloginCheck).postDelayed({ shakeAgreeLayout() }, 200)
                        return
                    }
                    loginPresenter.login(phoneNum.replace(" ".toRegex(), ""), smsCode)
                }
            }
        }
    }

    private fun noOp() {
        // Intentionally empty
    }

    private fun shakeAgreeLayout() {
        val llMobileLoginCheck = findViewById<LinearLayout>(R.id.llMobileloginCheck)
        // The row shakes for 500 ms per run and repeats twice.
        YoYo.with(Techniques.Shake).duration(500).repeat(2).playOn(llMobileLoginCheck)
    }

    override fun onDestroy() {
        super.onDestroy()
        loginPresenter.detachView()
    }

    override fun onLoginSuccess() {
        // The success result is ignored once the activity is finishing, so no toast or loading
        // change reaches a closing screen.
        if (isFinishing) return
        showToast("登录成功")
        hideLoading()
        Handler(Looper.getMainLooper()).postDelayed(Runnable { noOp() }, 1000)
    }
}
