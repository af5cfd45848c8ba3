// Stand-in for the pay library's result callback.
package callback

interface PayCallback {
    fun onSuccess()
    fun onError(code: Int, message: String?)
    fun cancel()
}
