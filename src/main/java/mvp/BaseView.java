/*
 * Loading indicator, toast and application access shared by LoginView, MyView and VipView.
 */
package mvp;

import com.obvalin.bidaai.MintsApplication;

public interface BaseView {
    void showLoading(String info);

    void hideLoading();

    void showToast(String message);

    MintsApplication getApp();
}
