/*
 * View told when a login has finished, on top of BaseView.
 */
package view

import mvp.BaseView

interface LoginView : BaseView {
    fun onLoginSuccess()
}
