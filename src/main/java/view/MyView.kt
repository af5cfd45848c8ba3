/*
 * View that shows the account data returned as a UserBean.
 */
package view

import com.obvalin.bidaai.mvp.model.UserBean
import mvp.BaseView

interface MyView : BaseView {
    fun showUserInfo(data: UserBean)
}
