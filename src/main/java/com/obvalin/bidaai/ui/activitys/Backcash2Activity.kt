package com.obvalin.bidaai.ui.activitys

import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.scanner.R

/** 问题反馈: a text box and a submit button that thanks the user and closes. */
class Backcash2Activity : BaseActivity() {

    override fun hasToolbarBackground(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_backcash2

    override fun initView() {
        findViewById<TextView>(R.id.tv_title_header).text = "问题反馈"
        findViewById<android.view.View>(R.id.iv_left_icon).setOnClickListener { finish() }
        findViewById<android.view.View>(R.id.btn_backcash_submit).setOnClickListener {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_backcash).text.toString().trim())) {
                showToast("请输入反馈内容")
                return@setOnClickListener
            }
            showToast("感谢您的反馈")
            finish()
        }
    }
}
