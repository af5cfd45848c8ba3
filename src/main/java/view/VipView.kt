/*
 * VIP view: shows the plans, starts payment with a channel and parameters, and reports the
 * outcome.
 */
package view

import com.obvalin.bidaai.mvp.model.VipBean
import com.obvalin.bidaai.mvp.model.WxPayParamBean
import mvp.BaseView

interface VipView : BaseView {
    fun onPayResult(isPay: Boolean)
    fun onVipDataLoaded(data: VipBean)
    fun startPay(payChannel: String, paramsBean: WxPayParamBean)
}
