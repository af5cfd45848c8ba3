package app.vip

import presenter.BasePresenter
import view.LoginView

class LoginPresenter : BasePresenter<LoginView>() {
    fun sendCode(phone: String) = call(api.sendCode(phone)) {}

    /** On success the account is kept with its mobile (UserManager) before the view hears of it. */
    fun login(phone: String, code: String) {
        view?.showLoading("登录中...")
        call(api.login(phone, code), {
            view?.hideLoading()
            view?.showToast(it)
        }) {
            keepUser(it, phone)
            view?.onLoginSuccess()
        }
    }
}
