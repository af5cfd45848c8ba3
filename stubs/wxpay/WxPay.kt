// Stand-in for the pay library's WeChat Pay API handle and request.
package wxpay

object WxApiProvider {
    @JvmStatic
    fun getInstance() = this
}

class WxPayRequest {
    var timestamp: String? = null
    var sign: String? = null
    var prepayId: String? = null
    var partnerId: String? = null
    var appId: String? = null
    var nonceStr: String? = null
    var packageValue: String? = null
}
