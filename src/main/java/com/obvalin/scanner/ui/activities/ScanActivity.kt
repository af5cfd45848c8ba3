/*
 * Shows the chosen image with a scanning animation, then after a fixed delay either uploads the
 * image and asks ScanPresenter for a scan result or sends non-VIP users to the VIP screen. Upload
 * callbacks arrive through OssManager's listener, and the presenter reports back through
 * showResult or showError, each of which stops the animation. A single Timer carries the delayed
 * work, and onDestroy cancels it, clears the upload listener and detaches the presenter.
 */
package com.obvalin.scanner.ui.activities

import android.os.Bundle
import android.view.View
import app.ocr.BitmapUtils
import app.oss.OssManager
import presenter.ScanPresenter
import contract.ScanContract
import com.bumptech.glide.Glide
import com.obvalin.bidaai.ui.activitys.VipActivity
import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.scanner.R
import com.obvalin.scanner.mvp.model.ResultCardBean
import kotlinx.android.synthetic.main.activity_scan.*
import app.user.UserManager
import com.obvalin.bidaai.utils.ClickGuard
import java.util.Timer
import java.util.TimerTask

class ScanActivity : BaseActivity(), ScanContract, View.OnClickListener {

    companion object

    private var imagePath: String? = null
    private var imageType: String? = null

    /**
     * Non-VIP users watch the animation for 2.5 seconds before the VIP screen opens, while VIP
     * uploads start after 1.5 seconds.
     */
    private val vipDelayMillis = 2500L
    private val uploadDelayMillis = 1500L
    /** Runs the delayed upload or VIP prompt; cancelled when the screen is destroyed. */
    private val timer = Timer()

    /**
     * Created on first use in initView, where attachView binds it to this screen.
     */
    private val scanPresenter by lazy {
        ScanPresenter()
    }

    override fun hasToolbarBackground(): Boolean = false

    /**
     * Both values stay null when the bundle or a key is absent, which makes initView stop before
     * scanning.
     */
    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        bundle?.let {
            imagePath = it.getString("image_path")
            imageType = it.getString("image_type")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_scan

    override fun initView() {
        scanPresenter.attachView(this)
        iv_back.setOnClickListener(this)
        // Without both extras the screen shows no preview and starts no scan; only the back button
        // is wired.
        val path = imagePath ?: return
        val type = imageType ?: return
        Glide.with(this).load(BitmapUtils.loadBitmap(path, this)).into(pre_iv)
        sv.startScanning()
        dispatchScan(type, path)
    }

    private fun dispatchScan(type: String, path: String) {
        // The VIP status is read once here, so a change made while the delay runs does not alter
        // the chosen path.
        if (UserManager.getInstance().isVip) {
            scheduleUpload(type, path)
        } else {
            scheduleVipPrompt()
        }
    }

    private fun scheduleUpload(type: String, path: String) {
        timer.schedule(object : TimerTask() {
            override fun run() {
                val activity = this@ScanActivity
                // TimerTask runs on the timer's background thread, so the upload and the view work
                // move to the UI thread.
                activity.runOnUiThread {
                    OssManager.getInstance()?.let { ossManager ->
                        ossManager.uploadImage(type, path)
                        ossManager.setUploadListener(object : OssManager.UploadListener {
                            override fun onUploadSuccess(imgPath: String?) {
                                activity.runOnUiThread {
                                    // Only a non-null uploaded path triggers the scan request; a
                                    // null path leaves the animation running.
                                    if (imgPath != null) {
                                        activity.scanPresenter.requestScan(imgPath, type)
                                    }
                                }
                            }

                            override fun onUploadFailed(errorInfo: String) {
                                activity.runOnUiThread {
                                    sv.stopScanning()
                                    activity.hideLoading()
                                    activity.showToast("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25")
                                }
                            }
                        })
                    }
                }
            }
        }, uploadDelayMillis)
    }

    private fun scheduleVipPrompt() {
        timer.schedule(object : TimerTask() {
            override fun run() {
                val activity = this@ScanActivity
                activity.runOnUiThread {
                    sv.stopScanning()
                    activity.hideLoading()
                    activity.openActivity(VipActivity::class.java)
                }
            }
        }, vipDelayMillis)
    }

    /**
     * A showType of 2 opens AiResultActivity and every other value opens ResultCardActivity, both
     * receiving the bean under the same key; a null result only stops the animation.
     */
    override fun showResult(result: ResultCardBean?) {
        sv.stopScanning()
        if (result != null) {
            val bundle = Bundle().apply {
                putSerializable("result_card_activity_bean", result)
            }
            val cls = if (result.showType == 2) AiResultActivity::class.java
            else ResultCardActivity::class.java
            openActivity(cls, bundle)
        }
    }

    override fun showError() {
        sv.stopScanning()
        // Revealing iv_back after an error gives the user the only way off this screen.
        iv_back.visibility = View.VISIBLE
    }

    /**
     * Leaving the body empty drops the system back press, so the iv_back click is the only exit.
     */
    override fun onBackPressed() {
        // back navigation is disabled on the scan screen
    }

    override fun onClick(v: View?) {
        // ClickGuard filters rapid repeat clicks so finish cannot run twice.
        if (ClickGuard.isFastClick(v)) return
        when (v?.id) {
            com.obvalin.scanner.stzj.R.id.iv_back -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer discards tasks still waiting, and clearing the listener keeps later
        // upload callbacks from reaching this destroyed activity.
        timer.cancel()
        OssManager.getInstance()?.setUploadListener(null)
        scanPresenter.detachView()
    }
}
