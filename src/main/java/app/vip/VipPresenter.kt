package app.vip

import presenter.BasePresenter
import view.VipView

class VipPresenter : BasePresenter<VipView>() {
    fun loadVipList() = call(api.vipList()) { view?.onVipDataLoaded(it) }

    fun loginByDevice() = deviceLogin { loadVipList() }

    /** Creates an order for the plan on the channel ("ALIPAY"/"WEIXIN") and hands its pay parameters to the view. */
    fun requestWxPay(channel: String, pid: String) = call(api.createOrder(channel, pid)) { view?.startPay(channel, it) }

    /** The server's state of the order decides; clientOk only says which pay callback fired. */
    fun checkOrderStatus(tid: String, clientOk: Boolean) = call(api.orderStatus(tid, clientOk)) { view?.onPayResult(it) }

    /** Reports an Alipay error code; nothing waits for the reply. */
    fun submitCode(code: Int) = call(api.submitCode(code), {}) {}
}
