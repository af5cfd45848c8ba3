// Stand-in for the OAID provider (an advertising id): this device has none, so it reports onError.
package oaid

import android.content.Context

interface OaidCallback {
    fun onOaidReady(supplier: String)
    fun onError(e: Exception)
}

object OaidHelper {
    @JvmStatic
    fun fetchOaid(context: Context, callback: OaidCallback) = callback.onError(UnsupportedOperationException("no OAID on this device"))
}
