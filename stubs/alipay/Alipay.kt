// Stand-in for the pay library's Alipay request and order.
package alipay

class AlipayRequest

class AlipayOrder {
    var orderInfo: String? = null
}
