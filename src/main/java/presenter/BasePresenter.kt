package presenter

import android.text.TextUtils
import app.user.UserManager
import com.obvalin.bidaai.MintsApplication
import com.obvalin.bidaai.mvp.model.BaseResponse
import com.obvalin.bidaai.mvp.model.UserBean
import com.obvalin.bidaai.utils.AndroidIdUtils
import mvp.BaseView
import net.mainThread
import rx.Observable
import rx.subscriptions.CompositeSubscription
import service.AppService

/**
 * Holds the view between attachView and detachView; API replies reach it on the main thread, and none after detach.
 */
open class BasePresenter<V> {
    protected var view: V? = null
    private val subscriptions = CompositeSubscription()
    protected val api: AppService get() = MintsApplication.getInstance().serviceManager

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
        subscriptions.clear()
    }

    /** Status 200 gives onOk(data); another status or a failed request gives onFail(message), by default a toast. */
    protected fun <T> call(
        request: Observable<BaseResponse<T>>,
        onFail: (String) -> Unit = { (view as? BaseView)?.showToast(it) },
        onOk: (T) -> Unit
    ) {
        subscriptions.add(request.observeOn(mainThread).subscribe(
            { if (it.status == 200) onOk(it.data) else onFail(it.msg ?: "请求失败") },
            { onFail("网络异常，请稍后再试") }))
    }

    /** Keeps the account of a login reply (mobile null for a device login) and its VIP state. */
    protected fun keepUser(user: UserBean, mobile: String?) {
        if (!TextUtils.isEmpty(user.token)) UserManager.getInstance().login(user.token, user.userId, mobile)
        UserManager.getInstance().isVip = user.expireTime > 0
    }

    protected fun deviceLogin(then: (UserBean) -> Unit) =
        call(api.deviceLogin(AndroidIdUtils.getAndroidId(MintsApplication.getAppContext()))) {
            keepUser(it, null)
            then(it)
        }
}
