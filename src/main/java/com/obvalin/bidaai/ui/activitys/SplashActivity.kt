/*
 * Runs the launch screen and decides where the app goes first. initData closes a repeated launch,
 * then either shows the permission dialog, while the stored "loan_permission_flag" is still true,
 * or starts a one-second countdown. Accepting either dialog writes false to that flag, so later
 * launches go straight to the countdown. Refusing the permission dialog opens the privacy dialog,
 * and refusing that one exits the app. When the countdown ends, or starting it throws,
 * openHomeOrGuide opens the next screen and closes the splash.
 */
package com.obvalin.bidaai.ui.activitys

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.core.content.edit
import app.device.PolicyUrls
import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.bidaai.ui.widgets.DialogListener
import com.obvalin.bidaai.ui.widgets.PowerDialog
import com.obvalin.bidaai.ui.widgets.PowerDialog2
import com.obvalin.bidaai.ui.widgets.countdowntimer.CountDownTimerSupport
import com.obvalin.bidaai.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.obvalin.bidaai.utils.AppManagerHolder
import com.obvalin.scanner.R
import com.obvalin.scanner.ui.activities.OCRActivity
import app.user.UserManager

class SplashActivity : BaseActivity() {

    /**
     * Both dialogs are null until their show method runs; the listeners and finish dismiss them
     * through these fields.
     */
    private var permissionDialog: PowerDialog? = null
    private var privacyDialog: PowerDialog2? = null
    /**
     * Only one timer is kept: startCountdown and onDestroy stop and clear any earlier one.
     */
    private var countdownSupport: CountDownTimerSupport? = null
    private var gmValue: String? = null
    private var gmState: Int = 0
    private var preferences: SharedPreferences? = null

    val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Total countdown length. With the 1000 ms tick interval used in startCountdown, onFinish
     * comes after one interval, about one second.
     */
    private val splashDelayMs = 1000

    override fun hasToolbarBackground(): Boolean = false

    // The back key is swallowed while the splash screen is shown
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initData() {
        // When this activity is not the root of its task, another activity already sits below it,
        // so the splash closes instead of running the launch flow again.
        if (!isTaskRoot) {
            finish()
            return
        }

        checkLoanPermission()

        val appName = resources.getString(me.wcy.camera.R.string.app_name)
        initGmSetting(appName)
    }

    private fun checkLoanPermission() {
        // Defaults to true, so a fresh install shows the dialog.
        val needShowDialog = AppManagerHolder.manager.getBoolean("loan_permission_flag", true)
        if (needShowDialog) {
            showPermissionDialog()
        } else {
            startCountdownOrSkip()
        }
    }

    private fun startCountdownOrSkip() {
        try {
            startCountdown()
        } catch (_: Exception) {
            openHomeOrGuide()
        }
    }

    private fun showPermissionDialog() {
        // The listener keeps this bundle and reuses it for every link click. Each click overwrites
        // the web_title and web_url keys that WebActivity.readExtras reads.
        val bundle = Bundle()
        val listener = PermissionDialogListener(bundle, this)
        permissionDialog = PowerDialog(this, listener)
        permissionDialog?.show()
    }

    private fun showPrivacyDialog() {
        val bundle = Bundle()
        val listener = PrivacyDialogListener(bundle, this)
        privacyDialog = PowerDialog2(this, listener)
        privacyDialog?.show()
    }

    override fun finish() {
        // Open dialogs are dismissed first so their windows do not outlive the activity. This
        // covers every path that calls finish, including openHomeOrGuide and the task-root check.
        if (permissionDialog?.isShowing == true) {
            permissionDialog?.dismiss()
            permissionDialog = null
        }
        if (privacyDialog?.isShowing == true) {
            privacyDialog?.dismiss()
            privacyDialog = null
        }
        super.finish()
    }

    private fun initGmSetting(appName: String) {
        val sharedPreferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        preferences = sharedPreferences

        gmValue = sharedPreferences.getString("gm", "")

        // Stores the default "gm" value on first launch
        if (gmState == 0 && gmValue == "") {
            // commit = true writes synchronously, so the read just after it sees "0". Example: the
            // first launch reads "", stores "0" and ends with gmValue "0"; later launches read "0"
            // and skip this block.
            sharedPreferences.edit(commit = true) {
                putString("gm", "0")
            }
            gmValue = preferences?.getString("gm", "")
        }
    }

    private fun startCountdown() {
        // A repeated call restarts the wait instead of leaving two timers that would each
        // navigate.
        countdownSupport?.let {
            it.stop()
            countdownSupport = null
        }

        val support = CountDownTimerSupport(splashDelayMs.toLong(), 1000)
        countdownSupport = support
        support.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                // A late timer callback on an activity that is already finishing does not open a
                // second screen.
                if (!isFinishing) {
                    navigateNext()
                }
            }
        })
        support.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping here keeps onFinish from navigating after the activity is destroyed.
        countdownSupport?.let {
            it.stop()
            countdownSupport = null
        }
    }

    private fun navigateNext() {
        openHomeOrGuide()
    }

    private fun openHomeOrGuide() {
        val mgr = UserManager.getInstance()
        val isLogin = mgr.isLogin()

        if (isLogin) {
            openActivity(OCRActivity::class.java)
        } else {
            // Users who are not logged in go to VipActivity with IS_GUIDE set to true; logged-in
            // users go to OCRActivity.
            val bundle = Bundle().apply {
                putBoolean("IS_GUIDE", true)
            }
            openActivity(VipActivity::class.java, bundle)
        }
        finish()
    }

    /**
     * Handles the first dialog. Refusing leads to the privacy dialog, accepting stores the flag
     * and starts the countdown, and the two text links open the agreement or the policy in
     * WebActivity.
     */
    private class PermissionDialogListener(
        private val bundle: Bundle,
        private val activity: SplashActivity
    ) : DialogListener() {

        @SuppressLint("NonConstantResourceId")
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btn_dialogper_back -> {
                    activity.permissionDialog?.let {
                        if (it.isShowing) it.dismiss()
                    }
                    activity.showPrivacyDialog()
                }

                R.id.btn_dialogper_next -> {
                    activity.permissionDialog?.let {
                        if (it.isShowing) it.dismiss()
                    }
                    // The flag is written before the countdown starts, so a later launch skips the
                    // dialog even if this run is interrupted.
                    AppManagerHolder.manager.putBoolean("loan_permission_flag", false)
                    activity.startCountdownOrSkip()
                }

                R.id.tv_dialogper_agreement -> {
                    bundle.putString("web_title", activity.getString(R.string.register_name))
                    bundle.putString("web_url", PolicyUrls.getUserAgreementUrl())
                    activity.openActivity(WebActivity::class.java, bundle)
                }

                R.id.tv_dialogper_policy -> {
                    bundle.putString("web_title", activity.getString(R.string.privacy_name))
                    bundle.putString("web_url", PolicyUrls.getPrivacyUrl())
                    activity.openActivity(WebActivity::class.java, bundle)
                }
            }
        }
    }

    /**
     * Handles the second dialog. Refusing exits the whole app. Accepting also sets up the
     * third-party SDKs before the countdown, which the first dialog's accept does not do.
     */
    private class PrivacyDialogListener(
        private val bundle: Bundle,
        private val activity: SplashActivity
    ) : DialogListener() {

        @SuppressLint("NonConstantResourceId")
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btn_dialogper_back -> {
                    activity.privacyDialog?.let {
                        if (it.isShowing) it.dismiss()
                    }
                    activity.getApp().exitApp()
                }

                R.id.btn_dialogper_next -> {
                    activity.privacyDialog?.let {
                        if (it.isShowing) it.dismiss()
                    }

                    AppManagerHolder.manager.putBoolean("loan_permission_flag", false)
                    activity.getApp().initThirdPartySdks()
                    activity.startCountdownOrSkip()
                }

                R.id.tv_dialogper_agreement -> {
                    bundle.putString("web_title", activity.getString(R.string.register_name))
                    bundle.putString("web_url", PolicyUrls.getUserAgreementUrl())
                    activity.openActivity(WebActivity::class.java, bundle)
                }

                R.id.tv_dialogper_policy -> {
                    bundle.putString("web_title", activity.getString(R.string.privacy_name))
                    bundle.putString("web_url", PolicyUrls.getPrivacyUrl())
                    activity.openActivity(WebActivity::class.java, bundle)
                }
            }
        }
    }
}
