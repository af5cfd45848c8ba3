/*
 * Fetches order records for callers that take a ResponseCallback, delivering the reply or the
 * failure on mainThread, through one instance per application object.
 */
package manager

import com.obvalin.bidaai.MintsApplication
import com.obvalin.bidaai.mvp.model.BaseResponse
import com.obvalin.bidaai.mvp.model.OrderRecordBean
import com.obvalin.library.net.neterror.Throwable
import net.ResponseCallback
import net.mainThread
import retrofit2.HttpException

class OrderApi private constructor(private val app: MintsApplication) {
    companion object {
        private var instance: OrderApi? = null

        @JvmStatic
        fun getInstance(app: MintsApplication): OrderApi =
            instance?.takeIf { it.app === app } ?: OrderApi(app).also { instance = it }
    }

    fun getOrderRecords(userId: String?, callback: ResponseCallback<BaseResponse<OrderRecordBean>>) {
        app.serviceManager.orderRecords(userId).observeOn(mainThread).subscribe(
            { callback.onNext(it) },
            { callback.onError(Throwable(it, (it as? HttpException)?.code() ?: -1)) })
    }
}
