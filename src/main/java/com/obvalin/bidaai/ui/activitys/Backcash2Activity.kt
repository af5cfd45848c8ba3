package com.obvalin.bidaai.ui.activitys

import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.scanner.R
import net.mainThread

/** 问题反馈: a text box and a submit button that sends the text to the server, then thanks the user and closes. */
class Backcash2Activity : BaseActivity() {

    override fun hasToolbarBackground(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_backcash2

    override fun initView() {
        findViewById<TextView>(R.id.tv_title_header).text = "问题反馈"
        findViewById<android.view.View>(R.id.iv_left_icon).setOnClickListener { finish() }
        findViewById<android.view.View>(R.id.btn_backcash_submit).setOnClickListener {
            val content = findViewById<EditText>(R.id.et_backcash).text.toString().trim()
            if (TextUtils.isEmpty(content)) {
                showToast("请输入反馈内容")
                return@setOnClickListener
            }
            getApp().serviceManager.feedback(content).observeOn(mainThread).subscribe({
                if (it.status == 200) {
                    showToast("感谢您的反馈")
                    finish()
                } else showToast(it.msg ?: "提交失败")
            }, { showToast("网络异常，请稍后再试") })
        }
    }
}
