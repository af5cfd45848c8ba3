/*
 * Shows the membership purchase screen and hands the chosen plan to a WeChat or Alipay payment
 * flow. initData attaches the presenter, which reports back through onVipDataLoaded, startPay and
 * onPayResult. Plans are shown in a three-column grid, alongside a scrolling ticker and a pulsing
 * pay button. vipList and the adapter's selected position are shared state, and every pay path
 * charges the plan at vipAdapter.getPosition(). For a non-member, both the back key and the back
 * icon open a back-pay dialog that offers one more purchase before the screen can close.
 */
package com.obvalin.bidaai.ui.activitys

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.obvalin.bidaai.mvp.model.BarrageViewBean
import com.obvalin.bidaai.mvp.model.VipBean
import com.obvalin.bidaai.mvp.model.WxPayParamBean
import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.bidaai.ui.widgets.BackPayDialog
import com.obvalin.bidaai.ui.widgets.BarrageView
import com.obvalin.bidaai.ui.widgets.CircleImageView
import com.obvalin.bidaai.ui.widgets.DialogListener
import com.obvalin.bidaai.ui.widgets.PayDialog
import com.obvalin.bidaai.utils.ListUtils
import com.obvalin.scanner.R
import com.obvalin.scanner.ui.activities.OCRActivity
import com.obvalin.ttsdk.server.report.ReportAction

import io.supercharge.shimmerlayout.ShimmerLayout

import app.adapter.VipAdapter
import app.device.PolicyUrls
import app.vip.VipPresenter
import alipay.AlipayOrder
import alipay.AlipayRequest
import pay.PayHelper
import callback.PayCallback
import wxpay.WxApiProvider
import wxpay.WxPayRequest
import app.user.UserManager
import view.VipView
import com.obvalin.bidaai.utils.AvatarLoader
import util.DensityUtil
import com.obvalin.bidaai.utils.ClickGuard

class VipActivity : BaseActivity(), VipView, View.OnClickListener, VipAdapter.OnItemClickListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Created on first use. initData attaches this activity as its view and onDestroy detaches it.
     */
    private val vipPresenter by lazy { VipPresenter() }

    /**
     * Kept so that onDestroy can stop the endless pulse on the pay button.
     */
    private var pulseAnimator: YoYo.YoYoString? = null
    private var backPayDialog: BackPayDialog? = null
    private var payDialog: PayDialog? = null
    /**
     * Set only in initVipList, in the same step that gives vipList a non-empty list, so code
     * inside a vipList?.let can read it. showBackPayDialog wraps its access in try/catch because
     * it can run before any data has loaded.
     */
    private lateinit var vipAdapter: VipAdapter
    /**
     * Stays null until onVipDataLoaded receives a non-empty list. The adapter's selected position
     * indexes into it.
     */
    private var vipList: List<VipBean.ListBean>? = null
    private var barrageList: MutableList<BarrageViewBean>? = null
    /**
     * Mirrors the agreement checkbox. It starts as true, so paying is allowed unless the user
     * unchecks the box.
     */
    private var agreementChecked = true
    /**
     * When true, a member's back press does not finish the screen, and cancelling the back-pay
     * dialog opens OCRActivity first.
     */
    private var isGuide = false

    override fun getLayoutId(): Int {
        return R.layout.activity_vip3
    }

    override fun readExtras(extras: Bundle?) {
        super.readExtras(extras)
        extras?.let {
            // If the key is missing or extras is null, the flag stays false.
            isGuide = it.getBoolean("IS_GUIDE", false)
        }
    }

    override fun hasToolbarBackground(): Boolean {
        return false
    }

    /**
     * With a saved token the plan list is requested directly; without one the presenter logs in by
     * device instead. The ticker and click listeners are set up right away and do not wait for the
     * network result.
     */
    override fun initData() {
        vipPresenter.attachView(this)
        if (!TextUtils.isEmpty(UserManager.getInstance().token)) {
            vipPresenter.loadVipList()
        } else {
            vipPresenter.loginByDevice()
        }
        initBarrage()
        initListeners()
    }

    /**
     * Ignored once the activity is finishing, and a false result changes nothing. On success the
     * user is marked as a member, so later back presses skip the back-pay dialog.
     */
    override fun onPayResult(isPay: Boolean) {
        if (isFinishing) {
            return
        }
        if (isPay) {
            UserManager.getInstance().isVip = true
            ReportAction.reportBhvEvent("paySuccess", "")
            showToast("支付成功")
        }
    }

    /**
     * A null or empty list leaves vipList null, so the pay buttons fall through to the
     * not-configured toast. Otherwise the first plan's text is bound and the grid is built with
     * position 0 selected.
     */
    override fun onVipDataLoaded(data: VipBean) {
        if (isFinishing) {
            return
        }
        if (data.list != null && data.list.isNotEmpty()) {
            vipList = data.list
            vipList?.let {
                if (it.isNotEmpty()) {
                    bindVipInfo(it[0])
                }
            }

            initVipList()
        }
    }

    /**
     * The adapter was built from vipList, so position is a valid index into it. The whole grid
     * redraws to move the highlight, then the description follows the tapped plan.
     */
    override fun onItemClick(position: Int) {
        vipAdapter.setSelectedPosition(position)
        vipAdapter.notifyDataSetChanged()
        vipList?.let {
            if (it.isNotEmpty()) {
                bindVipInfo(it[position])
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        agreementChecked = isChecked
    }

    override fun onClick(v: View?) {
        // Taps that ClickGuard reports as too fast are dropped, so one quick double press cannot
        // start two requests.
        if (ClickGuard.isFastClick(v?.id)) {
            return
        }
        when (v?.id) {
            // A member leaves directly, except in guide mode, where the back icon does nothing.
            com.obvalin.scanner.stzj.R.id.iv_vip_back -> if (!UserManager.getInstance().isVip) {
                showBackPayDialog()
            } else {
                if (!isGuide) finish()
            }

            com.obvalin.scanner.stzj.R.id.tvVipPay -> {
                // The box must be checked. If both channels are enabled, the user picks one in
                // PayDialog; if only one is, that channel is requested at once through
                // requestWxPay.
                if (!agreementChecked) {
                    showToast("请勾选同意《会员付费协议》")
                    return
                }
                var tips = "产品未配置"
                vipList?.let {
                    if (it.isNotEmpty()) {
                        // Charges the highlighted plan. For example, after a tap on the second
                        // cell getPosition() is 1, so it[1] is charged.
                        val vipBean = it[vipAdapter.getPosition()]
                        if (vipBean.isAlipay && vipBean.isWeixin) {
                            showPayDialog()
                        } else if (vipBean.isAlipay && !vipBean.isWeixin) {
                            vipPresenter.requestWxPay("ALIPAY", vipBean.pid)
                        } else if (!vipBean.isAlipay && vipBean.isWeixin) {
                            vipPresenter.requestWxPay("WEIXIN", vipBean.pid)
                        } else {
                            tips = "支付异常，请联系管理员"
                            showToast(tips)
                        }
                        // let is inline, so this returns from onClick itself. The toast below
                        // therefore shows only when vipList is null.
                        return
                    }
                }
                showToast(tips)
            }

            // Opens the agreement page in WebActivity, passing the title under web_title and the
            // URL under web_url.
            com.obvalin.scanner.stzj.R.id.tvVipAgreement -> {
                val bundle = Bundle()
                bundle.putString("web_title", getString(R.string.members_name))
                bundle.putString("web_url", PolicyUrls.getLicenseAgreementUrl())
                openActivity(WebActivity::class.java, bundle)
            }

            else -> {}
        }
    }

    /**
     * Inflates one ticker row at a fixed height of 27dp, fills in the content and time text, and
     * loads the avatar into the round image.
     */
    private fun buildBarrageItem(context: Context, item: BarrageViewBean, index: Int): LinearLayout {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_barrageview, null) as LinearLayout
        itemView.setLayoutParams(
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                DensityUtil.dp2px(context, 27f)
            )
        )
        itemView.findViewById<TextView>(R.id.tv_content).text = item.getContent()
        itemView.findViewById<TextView>(R.id.tv_time).text = item.getTime()
        val imageView = itemView.findViewById<CircleImageView>(R.id.iv_headview)
        AvatarLoader.load(getActivityContext(), item.getHeadPictureUrl(), imageView)
        return itemView
    }

    /**
     * Builds seven fixed entries and hands them to BarrageView through ListUtils.copyList, with
     * buildBarrageItem creating each row. The view is then set to one display line and 6000 ms
     * animations and started. onPause, onResume and onDestroy forward to it.
     */
    private fun initBarrage() {
        barrageList = mutableListOf()
        barrageList!!.add(
            BarrageViewBean(
                "陈**",
                "于一分钟前开通永久会员",
                "http://avatar.example/1/132"
            )
        )
        barrageList!!.add(
            BarrageViewBean(
                "张**",
                "于三分钟前开通永久会员",
                "https://avatar.example/2/132"
            )
        )
        barrageList!!.add(
            BarrageViewBean(
                "王**",
                "于二分钟前开通永久会员",
                "https://avatar.example/3/132"
            )
        )
        barrageList!!.add(
            BarrageViewBean(
                "李**",
                "于一分钟前开通永久会员",
                "http://avatar.example/4/132"
            )
        )
        barrageList!!.add(
            BarrageViewBean(
                "孟**",
                "于一分钟前开通永久会员",
                "http://avatar.example/5/132"
            )
        )
        barrageList!!.add(
            BarrageViewBean(
                "高**",
                "于三分钟前开通永久会员",
                "http://avatar.example/6/132"
            )
        )
        barrageList!!.add(
            BarrageViewBean(
                "周**",
                "于二分钟前开通永久会员",
                "http://avatar.example/7/132"
            )
        )
        findViewById<BarrageView>(R.id.barrageView).setData(
            ListUtils.copyList(barrageList),
            object : BarrageView.ViewHolder<BarrageViewBean> {
                override fun getItemView(
                    context: Context,
                    item: BarrageViewBean,
                    index: Int
                ): View {
                    return buildBarrageItem(context, item, index)
                }
            })
        findViewById<BarrageView>(R.id.barrageView).setDisplayLines(1)
        findViewById<BarrageView>(R.id.barrageView).setMinIntervalTime(2400)
        findViewById<BarrageView>(R.id.barrageView).setMaxIntervalTime(500)
        findViewById<BarrageView>(R.id.barrageView).setAnimationTime(6000)
        findViewById<BarrageView>(R.id.barrageView).start()
    }

    /**
     * Resets the selection to the first plan, so the plan this dialog buys matches the first
     * plan's price shown below. The catch covers vipAdapter when no plan data has loaded yet.
     */
    private fun showBackPayDialog() {
        try {
            vipAdapter.setSelectedPosition(0)
            vipAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        backPayDialog = BackPayDialog(getActivityContext(), object : DialogListener() {
            override fun onClick(v: View) {
                // Every button first closes the dialog; closing is skipped while the activity is
                // finishing.
                if (!this@VipActivity.isFinishing && backPayDialog != null && backPayDialog!!.isShowing)
                    backPayDialog!!.dismiss()
                when (v.id) {
                    R.id.iv_dialog_backpay_cancel -> {
                        // Cancel finishes the screen; in guide mode it opens OCRActivity first.
                        if (this@VipActivity.isGuide) {
                            //跳过引导，进入功能页面
                            openActivity(
                                OCRActivity::class.java
                            )
                            finish()
                        } else {
                            finish()
                        }
                    }

                    // With both channels enabled, this button requests ALIPAY directly instead of
                    // asking. Each return exits onClick, so the toast shows only when vipList is
                    // null or no channel is enabled.
                    R.id.tv_dialog_backpay -> {
                        var tips = "产品未配置"
                        vipList?.let {
                            if (it.isNotEmpty()) {
                                val vipBean = it[vipAdapter.getPosition()]
                                if (vipBean.isAlipay && vipBean.isWeixin) {
                                    vipPresenter.requestWxPay("ALIPAY", vipBean.pid)
                                    return
                                } else if (vipBean.isAlipay && !vipBean.isWeixin) {
                                    vipPresenter.requestWxPay("ALIPAY", vipBean.pid)
                                    return
                                } else if (!vipBean.isAlipay && vipBean.isWeixin) {
                                    vipPresenter.requestWxPay("WEIXIN", vipBean.pid)
                                    return
                                } else {
                                    tips = "支付异常，请联系管理员"
                                }
                            }
                        }
                        showToast(tips)
                    }

                    else -> {}
                }
            }
        })

        // Always shows the first plan's price, which matches the selection reset above.
        vipList?.let {
            if (it.isNotEmpty()) {
                backPayDialog?.setContent(it[0].price)
            }
        }

        backPayDialog?.show()
    }

    private fun initListeners() {
        // The pulse starts 200 ms later through postDelayed on the shimmer view; if that view is
        // missing, nothing starts.
        findViewById<ShimmerLayout>(R.id.shimmer_text)?.let {
            it.postDelayed({ this.startPulseAnimation() }, 200)
        }
        findViewById<ImageView>(R.id.iv_vip_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.tvVipPay).setOnClickListener(this)
        findViewById<TextView>(R.id.tvVipAgreement).setOnClickListener(this)
        findViewById<CheckBox>(R.id.cbVipAgreement).setOnCheckedChangeListener(this)
    }

    /**
     * Starts the shimmer and loops a 700 ms pulse on the same view with no end. pulseAnimator
     * holds the loop so that onDestroy can stop it.
     */
    private fun startPulseAnimation() {
        findViewById<ShimmerLayout>(R.id.shimmer_text)?.startShimmerAnimation()
        pulseAnimator = YoYo.with(Techniques.Pulse)
            .duration(700)
            .repeat(YoYo.INFINITE)  // 持续循环
            .playOn(findViewById<ShimmerLayout>(R.id.shimmer_text))
    }

    /**
     * Selecting position 0 matches the bindVipInfo(it[0]) call that onVipDataLoaded makes just
     * before this.
     */
    private fun initVipList() {
        vipList?.let {
            if (it.isNotEmpty()) {
                var gridLayoutManager = GridLayoutManager(this, 3)
                findViewById<RecyclerView>(R.id.rvVip).setLayoutManager(gridLayoutManager)
                vipAdapter = VipAdapter(it)
                findViewById<RecyclerView>(R.id.rvVip).setAdapter(vipAdapter)
                vipAdapter.setOnItemClickListener(this)
                vipAdapter.setSelectedPosition(0)
            }
        }
    }

    private fun showPayDialog() {
        payDialog = PayDialog(
            getActivityContext(),
            object : DialogListener() {
                override fun onClick(v: View) {
                    if (!this@VipActivity.isFinishing && payDialog != null && payDialog!!.isShowing)
                        payDialog!!.dismiss()
                    when (v.id) {
                        R.id.tv_dialogpay_pay -> {
                            vipList?.let {
                                if (it.isNotEmpty()) {
                                    // Kotlin evaluates arguments left to right, so the if
                                    // expression gives code the plan's pid before code is read as
                                    // the second argument. A payChannel of weixin maps to WEIXIN;
                                    // any other value, null included, maps to ALIPAY.
                                    var code = ""
                                    vipPresenter.requestWxPay(
                                        if (TextUtils.equals(
                                                "weixin",
                                                payDialog?.payChannel
                                            )
                                        ) {
                                            code = it[vipAdapter.getPosition()].pid
                                            "WEIXIN"
                                        } else {
                                            code = it[vipAdapter.getPosition()].pid
                                            "ALIPAY"
                                        }, code
                                    )
                                }
                            }

                        }

                        else -> {}
                    }

                }
            })
        payDialog!!.show()
    }

    /**
     * With non-empty remarks, every "xx" in the description already on screen is replaced by the
     * price; for example, "xx" with price 30 becomes "30". Because this rewrites the current text,
     * later calls find no "xx" to replace. With empty remarks the hint is hidden but keeps its
     * space.
     */
    private fun bindVipInfo(vipBean: VipBean.ListBean) {
        if (!TextUtils.isEmpty(vipBean.remarks)) {
            findViewById<TextView>(R.id.tv_vip_desc).text =
                findViewById<TextView>(R.id.tv_vip_desc).text.toString()
                    .replace("xx", vipBean.price.toString())
            findViewById<TextView>(R.id.tv_vip_hint).text = vipBean.remarks
            findViewById<TextView>(R.id.tv_vip_hint).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_vip_hint).visibility = View.INVISIBLE
        }
    }

    /**
     * Stops the pulse loop, releases the ticker and detaches the presenter that was attached in
     * initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        pulseAnimator?.stop()
        findViewById<BarrageView>(R.id.barrageView)?.onDestroy()
        vipPresenter.detachView()
    }

    /**
     * Returns true for every key, so no key event reaches default handling. Back follows the same
     * rule as the back icon but without the fast-click guard.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!UserManager.getInstance().isVip) {
                showBackPayDialog()
            } else {
                if (!isGuide) finish()
            }
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        findViewById<BarrageView>(R.id.barrageView)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<BarrageView>(R.id.barrageView)?.onResume()
    }

    /**
     * The payClick event is reported on every call made while not finishing. Both channels need
     * non-null params: WEIXIN with null params shows the WeChat maintenance toast, and any other
     * channel with null params shows the Alipay one.
     */
    override fun startPay(payChannel: String, paramsBean: WxPayParamBean) {
        if (isFinishing) {
            return
        }
        ReportAction.reportBhvEvent("payClick", "payParamBean=${paramsBean}")
        var message = "支付宝支付维护中"
        if (TextUtils.equals(payChannel, "WEIXIN")) {
            //微信支付
            if (paramsBean.params != null) {
                launchWeixinPay(paramsBean)
                return
            } else {
                message = "微信支付维护中"
            }
        } else {
            //支付宝支付
            if (paramsBean.params != null) {
                launchAlipay(paramsBean)
                return
            }
        }
        showToast(message)
    }

    fun launchAlipay(wxParanBean: WxPayParamBean) {
        // 1. 组装请求对象
        val request = AlipayRequest()
        val order = AlipayOrder()
        // The order string is taken from params.params of the server response.
        order.orderInfo = wxParanBean.params.params
        PayHelper.pay(request, this, order, object : PayCallback {
            override fun onSuccess() {
                // Success and cancel both ask the presenter to check order tid, passing true for
                // success and false for cancel. Errors also send the code to submitCode.
                vipPresenter.checkOrderStatus(wxParanBean.tid.toString(), true)
            }

            override fun onError(code: Int, message: String?) {
                vipPresenter.submitCode(code)
                if (!TextUtils.isEmpty(message)) {
                    showToast(message)
                }
            }

            override fun cancel() {
                vipPresenter.checkOrderStatus(wxParanBean.tid.toString(), false)
            }
        })
    }

    /**
     * Copies the signed fields from the server response one by one into a WxPayRequest and sends
     * it through the shared WxApiProvider instance.
     */
    fun launchWeixinPay(wxParanBean: WxPayParamBean) {
        // 1. 组装请求对象
        val payParam = wxParanBean.params
        val api = WxApiProvider.getInstance()
        val request = WxPayRequest()
        request.timestamp = payParam.timestamp
        request.sign = payParam.sign
        request.prepayId = payParam.prepayid
        request.partnerId = payParam.partnerid
        request.appId = "12345"
        request.nonceStr = payParam.noncestr
        request.packageValue = payParam.packageX

        // Success and cancel check order tid just as in launchAlipay. Errors here only show the
        // message; submitCode is not called.
        PayHelper.pay(api, this, request, object : PayCallback {
            override fun onSuccess() {
                vipPresenter.checkOrderStatus(wxParanBean.tid.toString(), true)
            }

            override fun onError(code: Int, message: String?) {
                if (!TextUtils.isEmpty(message)) {
                    showToast(message)
                }
            }

            override fun cancel() {
                vipPresenter.checkOrderStatus(wxParanBean.tid.toString(), false)
            }
        })

    }

}
