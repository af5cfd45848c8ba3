package app.vip

import android.text.TextUtils
import app.user.UserManager
import com.obvalin.bidaai.mvp.model.UserBean
import presenter.BasePresenter
import view.MyView

class MyPresenter : BasePresenter<MyView>() {
    /** Without a token the device account is signed in first; its reply is the user info. */
    fun loadUserInfo() {
        val show: (UserBean) -> Unit = { view?.showUserInfo(it) }
        if (TextUtils.isEmpty(UserManager.getInstance().token)) {
            deviceLogin(show)
        } else {
            call(api.userInfo()) {
                keepUser(it, null)
                show(it)
            }
        }
    }
}
