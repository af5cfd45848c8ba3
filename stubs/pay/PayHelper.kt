// Stand-in for the pay library (billing): no payment can be made here, so every payment answers
// cancel() (unpaid); only test code may set paidForTests to answer onSuccess().
package pay

import alipay.AlipayOrder
import alipay.AlipayRequest
import android.app.Activity
import callback.PayCallback
import wxpay.WxApiProvider
import wxpay.WxPayRequest

object PayHelper {
    @JvmField
    var paidForTests = false

    @JvmStatic
    fun pay(request: AlipayRequest, activity: Activity, order: AlipayOrder, callback: PayCallback) = answer(callback)

    @JvmStatic
    fun pay(api: WxApiProvider, activity: Activity, request: WxPayRequest, callback: PayCallback) = answer(callback)

    private fun answer(callback: PayCallback) = if (paidForTests) callback.onSuccess() else callback.cancel()
}
