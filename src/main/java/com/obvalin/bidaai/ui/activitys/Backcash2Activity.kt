/*
 * The presenter is attached in initView and detached in onDestroy, so its use is bounded by the
 * activity's lifetime.
 */
package com.obvalin.bidaai.ui.activitys

import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.scanner.R
import presenter.FeedbackPresenter

/** 问题反馈: a text box and a submit button that sends the text to the server, then thanks the user and closes. */
class Backcash2Activity : BaseActivity() {
    /**
     * Created with the activity and used only between attachView and detachView.
     */
    private val feedbackPresenter = FeedbackPresenter()

    override fun hasToolbarBackground(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_backcash2

    override fun initView() {
        feedbackPresenter.attachView(this)
        findViewById<TextView>(R.id.tv_title_header).text = "问题反馈"
        findViewById<android.view.View>(R.id.iv_left_icon).setOnClickListener { finish() }
        findViewById<android.view.View>(R.id.btn_backcash_submit).setOnClickListener {
            // The text is trimmed first, so a box holding only spaces counts as empty and nothing
            // is sent.
            val content = findViewById<EditText>(R.id.et_backcash).text.toString().trim()
            if (TextUtils.isEmpty(content)) {
                showToast("请输入反馈内容")
                return@setOnClickListener
            }
            // The toast and finish sit in send's callback, so the screen closes only after that
            // callback runs.
            feedbackPresenter.send(content) {
                showToast("感谢您的反馈")
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches after super.onDestroy, so the presenter lets go of this view once the activity
        // is torn down.
        feedbackPresenter.detachView()
    }
}
