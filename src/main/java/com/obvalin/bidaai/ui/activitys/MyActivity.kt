/*
 * Runs the user's profile screen: a settings list, the account ID, avatar and membership status,
 * with each tappable view routed to another screen or action. initView attaches MyPresenter to
 * this activity, styles the shared list rows and registers the activity as the single click
 * listener that onClick dispatches by view id. Every onResume asks the presenter to load user
 * info, which comes back through the MyView callback showUserInfo and is drawn by bindUserInfo.
 * That binding starts or stops the endless pulse on the VIP button held in pulseAnimation, and
 * onDestroy stops that pulse and detaches the presenter.
 */
package com.obvalin.bidaai.ui.activitys

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.obvalin.bidaai.mvp.model.UserBean
import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.bidaai.ui.widgets.DialogListener
import com.obvalin.bidaai.ui.widgets.DialogUtils
import com.obvalin.bidaai.utils.ClipboardUtils
import com.obvalin.bidaai.utils.DateFormatter
import com.obvalin.bidaai.utils.SpanUtils
import com.obvalin.scanner.R
import com.rishabhharit.roundedimageview.RoundedImageView

import app.device.PolicyUrls
import app.vip.MyPresenter
import app.user.UserManager
import view.MyView
import com.obvalin.bidaai.utils.AvatarLoader

class MyActivity : BaseActivity(), MyView,
    View.OnClickListener {
    /**
     * Handle on the running pulse on the VIP button, or null when none runs; it is kept so a new
     * pulse, a member binding or onDestroy can stop the old one, since the pulse repeats without
     * end.
     */
    private var pulseAnimation: YoYo.YoYoString? = null
    /**
     * Created on first use in initView, which attaches this activity as its view before any load
     * is requested.
     */
    private val myPresenter by lazy { MyPresenter() }

    /**
     * Shows how to ask for account removal by email; confirming dismisses the dialog, copies the
     * address to the clipboard, and opens a mail chooser with the subject and a blank template of
     * account fields already filled in.
     */
    private fun showCancelAccountDialog() {
        // The address is tinted with the accent color so it stands out from the instruction line
        // above it.
        val span = SpanUtils().append("注销账户请发送邮件到\n")
            .append("service@mail.example")
            .setForegroundColor(ContextCompat.getColor(this, R.color.color_FF9837))
            .create()
        DialogUtils.showDialog(this, span, "提示", "确定", object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View?) {
                dialog?.dismiss()
                ClipboardUtils.copyText("service@mail.example")
                showToast("邮箱已经复制到您的剪切板上!")
                // ACTION_SENDTO with a mailto URI lets only apps that handle email answer the
                // intent.
                val uri = Uri.parse("mailto:service@mail.example")
                val data = Intent(Intent.ACTION_SENDTO, uri)
                data.putExtra(Intent.EXTRA_EMAIL, "service@mail.example")
                data.putExtra(Intent.EXTRA_SUBJECT, "申请注销账户")
                data.putExtra(
                    Intent.EXTRA_TEXT,
                    "申请注销账户ID：\n" +
                            "申请注销账户微信号：\n" +
                            "申请注销账户手机号：\n"
                )
                startActivity(Intent.createChooser(data, "选择邮箱"))
            }
        })
    }

    /**
     * Lazy, so the singleton is fetched once per activity and only when first needed.
     */
    private val userManager: UserManager by lazy { UserManager.getInstance() }

    /**
     * Each row is the same included layout with tv_title, tv_right, iv_right and line children,
     * and each is set up the same way: set the title, put an icon at the start of the title, hide
     * the right text and the divider, and show the right image.
     */
    private fun initSettingItems() {
        //反馈
        findViewById<View>(R.id.item_backcash).findViewById<TextView>(R.id.tv_title).text =
            "问题反馈"
        // setCompoundDrawables draws with the bounds already on the drawable, so every icon gets
        // explicit bounds; without them the icon would have zero size and not show.
        var drawable = ContextCompat.getDrawable(this, R.mipmap.icon_user_back_cash)
        // 设置边界矩形区域四个点的坐标位置
        drawable?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_backcash).findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawable, null, null, null)
        findViewById<View>(R.id.item_backcash).findViewById<TextView>(R.id.tv_right).visibility =
            View.GONE
        findViewById<View>(R.id.item_backcash).findViewById<ImageView>(R.id.iv_right).visibility =
            View.VISIBLE
        findViewById<View>(R.id.item_backcash).findViewById<View>(R.id.line).visibility =
            View.GONE

        //用户协议
        findViewById<View>(R.id.item_userAgree).findViewById<TextView>(R.id.tv_title).text =
            "服务协议"
        var drawable2 = ContextCompat.getDrawable(this, R.mipmap.icon_user_user)
        // 设置边界矩形区域四个点的坐标位置
        drawable2?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_userAgree).findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawable2, null, null, null)
        findViewById<View>(R.id.item_userAgree).findViewById<TextView>(R.id.tv_right).visibility =
            View.GONE
        findViewById<View>(R.id.item_userAgree).findViewById<ImageView>(R.id.iv_right).visibility =
            View.VISIBLE
        findViewById<View>(R.id.item_userAgree).findViewById<View>(R.id.line).visibility =
            View.GONE

        //隐私协议
        findViewById<View>(R.id.item_privacyAgree).findViewById<TextView>(R.id.tv_title).text =
            "隐私协议"
        var drawable3 = ContextCompat.getDrawable(this, R.mipmap.icon_user_privacy)
        // 设置边界矩形区域四个点的坐标位置
        drawable3?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_privacyAgree).findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawable3, null, null, null)
        findViewById<View>(R.id.item_privacyAgree).findViewById<TextView>(R.id.tv_right).visibility =
            View.GONE
        findViewById<View>(R.id.item_privacyAgree).findViewById<ImageView>(R.id.iv_right).visibility =
            View.VISIBLE
        findViewById<View>(R.id.item_privacyAgree).findViewById<View>(R.id.line).visibility =
            View.GONE

        //关于我们
        findViewById<View>(R.id.item_aboutUs).findViewById<TextView>(R.id.tv_title).text =
            "关于我们"
        var drawable4 = ContextCompat.getDrawable(this, R.mipmap.icon_user_aboutus)
        // 设置边界矩形区域四个点的坐标位置
        drawable4?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_aboutUs).findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawable4, null, null, null)
        findViewById<View>(R.id.item_aboutUs).findViewById<TextView>(R.id.tv_right).visibility =
            View.GONE
        findViewById<View>(R.id.item_aboutUs).findViewById<ImageView>(R.id.iv_right).visibility =
            View.VISIBLE
        findViewById<View>(R.id.item_aboutUs).findViewById<View>(R.id.line).visibility =
            View.GONE

        //注销账号
        findViewById<View>(R.id.item_cancel).findViewById<TextView>(R.id.tv_title).text =
            "注销账号"
        var drawable5 = ContextCompat.getDrawable(this, R.mipmap.icon_settings_cancel)
        // Bounds 1 to 55 make a 54-pixel square, so this icon draws slightly smaller than the
        // 56-pixel icons on the other rows.
        drawable5?.setBounds(1, 1, 55, 55)
        findViewById<View>(R.id.item_cancel).findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawable5, null, null, null)
        findViewById<View>(R.id.item_cancel).findViewById<TextView>(R.id.tv_right).visibility =
            View.GONE
        findViewById<View>(R.id.item_cancel).findViewById<ImageView>(R.id.iv_right).visibility =
            View.VISIBLE
        findViewById<View>(R.id.item_cancel).findViewById<View>(R.id.line).visibility =
            View.GONE

        //联系客服
        var drawable6 = ContextCompat.getDrawable(this, R.mipmap.icon_user_contact)
        drawable6?.setBounds(1, 1, 55, 55)

        //退出登录
        findViewById<View>(R.id.item_loginout).findViewById<TextView>(R.id.tv_title).text =
            "退出登陆"
        var drawable7 = ContextCompat.getDrawable(this, R.mipmap.icon_user_loginout)
        // 设置边界矩形区域四个点的坐标位置
        drawable7?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_loginout).findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawable7, null, null, null)
        findViewById<View>(R.id.item_loginout).findViewById<TextView>(R.id.tv_right).visibility =
            View.GONE
        findViewById<View>(R.id.item_loginout).findViewById<ImageView>(R.id.iv_right).visibility =
            View.VISIBLE
        findViewById<View>(R.id.item_loginout).findViewById<View>(R.id.line).visibility =
            View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my
    }

    override fun initView() {
        // The presenter is attached first so that loads requested later have a view to report to.
        myPresenter.attachView(this)
        initSettingItems()

        //我的
        findViewById<RoundedImageView>(R.id.civ_my).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_my_back).setOnClickListener(this)
        //开通VIP
        findViewById<android.widget.Button>(R.id.btn_vip).setOnClickListener(this)

        //问题反馈
        findViewById<View>(R.id.item_backcash).setOnClickListener(this)
        //用户协议
        findViewById<View>(R.id.item_userAgree).setOnClickListener(this)
        //隐私协议
        findViewById<View>(R.id.item_privacyAgree).setOnClickListener(this)
        //关于我们
        findViewById<View>(R.id.item_aboutUs).setOnClickListener(this)
        //退出登录
        findViewById<View>(R.id.item_loginout).setOnClickListener(this)
        //我的订单
        findViewById<View>(R.id.item_order).findViewById<TextView>(R.id.tv_title).text = "我的订单"
        // Only the title of this row is set; unlike the rows in initSettingItems, its icon and
        // right-side views keep their layout defaults.
        findViewById<View>(R.id.item_order).setOnClickListener(this)
        //注销账号
        findViewById<View>(R.id.item_cancel).setOnClickListener(this)

        bindNavigationClicks()
        tintNavChildren(R.id.nav_setting)
    }

    /**
     * The ID is always shown; the remote avatar is loaded only when logged in with a non-empty
     * openid, otherwise the default avatar is set. A positive expireTime shows the member state,
     * with the formatted expiry or the permanent label when isForever. Any other value shows the
     * VIP button, starts its pulse and picks the text by activiteFlag, where 1 shows the one-cent
     * offer.
     */
    private fun bindUserInfo(consumer: UserBean) {
        findViewById<TextView>(R.id.tv_my_account_id).text = "用户ID:" + consumer.idcode
        if (userManager.isLogin() && !TextUtils.isEmpty(consumer.openid)) {
            AvatarLoader.load(activityContext, consumer.head, findViewById<RoundedImageView>(R.id.civ_my))
        } else {
            findViewById<RoundedImageView>(R.id.civ_my).setImageResource((R.mipmap.ic_my_avat))
        }
        val expireTime = consumer.expireTime
        val ivVip = findViewById<ImageView>(R.id.iv_vip)
        // Only the sign is checked, so any positive stamp, even one already in the past, takes the
        // member branch, and 0 takes the other.
        if (expireTime > 0) {
            ivVip.setImageResource(R.mipmap.ic_has_vip)
            findViewById<android.widget.Button>(R.id.btn_vip).visibility = View.GONE
            //停止动画
            this.pulseAnimation?.stop()
            // Cleared so that a later startPulseAnimation or onDestroy does not act on an
            // animation that has already stopped.
            this.pulseAnimation = null
            if (!consumer.isForever) {
                findViewById<TextView>(R.id.tv_vip_text).text =
                    "到期时间 " + DateFormatter.formatTimestamp(
                        consumer.expireTime,
                        DateFormatter.dateTimePattern
                    )
            } else {
                findViewById<TextView>(R.id.tv_vip_text).text = "有效期: 永久有效"
            }
        } else {
            ivVip.setImageResource(R.mipmap.ic_no_vip)
            findViewById<android.widget.Button>(R.id.btn_vip).visibility = View.VISIBLE
            //开通会员的时候要闪动
            findViewById<android.widget.Button>(R.id.btn_vip)?.post { startPulseAnimation() }
            if (consumer.activiteFlag == 1) {
                findViewById<TextView>(R.id.tv_vip_text).text = "¥0.01元开通"
            } else {
                findViewById<TextView>(R.id.tv_vip_text).text = "畅享无限对话"
            }
        }
    }

    /**
     * Stops any pulse already running before starting a new one, so repeated bindings of a
     * non-member leave at most one endless 500 ms pulse on the VIP button.
     */
    private fun startPulseAnimation() {
        pulseAnimation?.stop()
        pulseAnimation = null
        pulseAnimation = YoYo.with(Techniques.Pulse)
            .duration(500)
            .repeat(Animation.INFINITE)
            .playOn(findViewById<android.widget.Button>(R.id.btn_vip))
    }

    override fun hasToolbarBackground(): Boolean {
        return false
    }

    override fun showUserInfo(data: UserBean) {
        bindUserInfo(data)
    }

    /**
     * Dispatches every view registered in initView by its id. The VIP button does nothing for a
     * member and opens VipActivity otherwise. The two policy rows open WebActivity with a title
     * and URL, and the avatar opens login only while logged out.
     */
    override fun onClick(v: View?) {
        if (v == null)
            return
        when (v.id) {
            com.obvalin.scanner.stzj.R.id.btn_vip -> {
                Log.d("vipBtn", "vipFlag=" + userManager.isVip())
                if (userManager.isVip()) {
                    return
                } else {
                    openActivity(VipActivity::class.java)
                }
            }

            //反馈
            com.obvalin.scanner.stzj.R.id.item_backcash -> {
                openActivity(Backcash2Activity::class.java)
            }
            //隐私协议
            com.obvalin.scanner.stzj.R.id.item_privacyAgree -> {
                // The page title and address are passed under the web_title and web_url keys.
                var bundle = Bundle()
                bundle.putString("web_title", getString(R.string.privacy_name))
                bundle.putString("web_url", PolicyUrls.getPrivacyUrl())
                openActivity(WebActivity::class.java, bundle)
            }
            //用户协议
            com.obvalin.scanner.stzj.R.id.item_userAgree -> {
                var bundle = Bundle()
                bundle.putString("web_title", getString(R.string.register_name))
                bundle.putString("web_url", PolicyUrls.getUserAgreementUrl())
                openActivity(WebActivity::class.java, bundle)
            }
            //关于我们
            com.obvalin.scanner.stzj.R.id.item_aboutUs -> {
                openActivity(AboutusActivity::class.java)
            }
            //返回
            com.obvalin.scanner.stzj.R.id.iv_my_back -> {
                finish()
            }
            //注销
            com.obvalin.scanner.stzj.R.id.item_cancel -> {
                showCancelAccountDialog()
            }
            com.obvalin.scanner.stzj.R.id.civ_my -> if (!userManager.isLogin()) openActivity(MobileLoginActivity::class.java)
            com.obvalin.scanner.stzj.R.id.item_order -> openActivity(OrderRecordActivity::class.java)
            // Logs out, hides the logout row right away, then reloads user info so the header
            // redraws in the logged-out state without leaving the screen.
            com.obvalin.scanner.stzj.R.id.item_loginout -> {
                userManager.logout()
                v.visibility = View.GONE
                myPresenter.loadUserInfo()
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pulse repeats forever, so it is stopped with the screen.
        pulseAnimation?.stop()
        myPresenter.detachView()
    }

    /**
     * Reloads user info on every return to the screen, so the header shows state changed on other
     * screens, and shows the logout row only while logged in.
     */
    override fun onResume() {
        super.onResume()
        myPresenter.loadUserInfo()
        if (userManager.isLogin()) {
            findViewById<View>(R.id.item_loginout).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.item_loginout).visibility = View.GONE
        }
    }

}
