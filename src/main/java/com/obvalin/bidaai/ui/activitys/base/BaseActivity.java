/*
 * Shared base for the app's screens, built on BaseAppCompatActivity and BaseView. onCreate fixes
 * orientation and status-bar style, applies an optional toolbar background and registers a
 * receiver that finishes the activity on the app-wide "package.exit" broadcast; onDestroy
 * unregisters it. A single LoadingDialog field is shared by showLoading, the back-key and cancel
 * helpers, and hideLoading. The class also wires bottom-navigation clicks, recolors navigation
 * items, and hides the soft keyboard when a touch ends outside the focused EditText.
 */
package com.obvalin.bidaai.ui.activitys.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvalin.bidaai.MintsApplication;
import com.obvalin.bidaai.ui.activitys.MyActivity;
import com.obvalin.bidaai.ui.widgets.LoadingDialog;
import com.obvalin.bidaai.utils.StatusBarUtils;
import com.obvalin.bidaai.utils.ToastUtils;
import com.obvalin.library.base.BaseAppCompatActivity;
import com.obvalin.library.net.netstatus.NetUtils;
import com.obvalin.scanner.R;
import com.obvalin.scanner.ui.activities.MeasureActivity;
import com.obvalin.scanner.ui.activities.OCRActivity;
import com.obvalin.scanner.ui.activities.RecognizeActivity;

import mvp.BaseView;

public abstract class BaseActivity extends BaseAppCompatActivity implements BaseView {

    protected LoadingDialog loadingDialog;
    /**
     * Finishes this activity when MintsApplication.exitApp sends "package.exit". It is registered
     * only with the app's LocalBroadcastManager, so system-wide broadcasts never reach it.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("package.exit")) {
                finish();
            }
        }
    };

    /**
     * True only for an EditText whose window bounds do not strictly contain the touch point.
     * Example: location (40, 200), width 300 and height 100 count x strictly between 40 and 340
     * and y strictly between 200 and 300 as inside, so a touch exactly on an edge counts as
     * outside. A null or non-EditText view gives false, which leaves the keyboard alone.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {

            int[] location = new int[]{0, 0};

            //获取输入框当前的location位置
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            boolean isInEt = event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom;

            return !isInEt;
        }
        return false;
    }

    /**
     * The action and category must keep matching the intent that exitApp builds, or the broadcast
     * will not reach this receiver.
     */
    private void registerExitReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("package.exit");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        MintsApplication.getLocalBroadcastManager().registerReceiver(exitReceiver, filter);
    }

    private void unregisterExitReceiver() {
        // Any exception is swallowed so onDestroy still reaches super.onDestroy.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("package.exit");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            MintsApplication.getLocalBroadcastManager().unregisterReceiver(exitReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisconnected() {
        showToast(getString(R.string.netfail));
    }

    @Override
    public void showLoading(String info) {
        // No dialog is shown for an activity that has no window or is finishing.
        if (getWindow() == null || isFinishing()) {
            return;
        }
        // The text is set only when the dialog is built, so a repeat call while one exists keeps
        // the old text. hideLoading clears the field, so the next call builds a new dialog with
        // the new text.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setLoadText(info);
        }
        loadingDialog.show();
        // These come after show() because disableDialogBackKey only acts on a dialog that is
        // showing.
        setDialogCancelable(false);
        disableDialogBackKey();
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return false;
    }

    /**
     * Expects id to name a LinearLayout whose parent is also a LinearLayout. Direct ImageView and
     * TextView children of every sibling item, including the selected one, are first painted
     * black; then the selected item's children are repainted navcolor. Swapping the two loops
     * would leave the selected item black. Only direct children are visited.
     */
    protected void tintNavChildren(int id) {
        LinearLayout linearLayout = findViewById(id);
        LinearLayout nav = (LinearLayout) linearLayout.getParent();
        for (int i = 0; i < nav.getChildCount(); i++) {
            if (nav.getChildAt(i) instanceof LinearLayout) {
                LinearLayout l = (LinearLayout) nav.getChildAt(i);
                for (int j = 0; j < l.getChildCount(); j++) {
                    if (l.getChildAt(j) instanceof ImageView) {
                        ((ImageView) l.getChildAt(j)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivityContext(), R.color.black)));
                    }
                    if (l.getChildAt(j) instanceof TextView) {
                        ((TextView) l.getChildAt(j)).setTextColor(ContextCompat.getColor(getActivityContext(), R.color.black));
                    }
                }
            }
        }

        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            if (linearLayout.getChildAt(i) instanceof ImageView) {
                ((ImageView) linearLayout.getChildAt(i)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivityContext(), R.color.navcolor)));
            }
            if (linearLayout.getChildAt(i) instanceof TextView) {
                ((TextView) linearLayout.getChildAt(i)).setTextColor(ContextCompat.getColor(getActivityContext(), R.color.navcolor));
            }
        }
    }

    public Context getActivityContext() {
        return this;
    }

    public void bindNavigationClicks() {
        // Each view is looked up and null-checked, so a layout without the title or some nav items
        // still binds the rest. The size 16 uses TextView's default unit, sp.
        if(findViewById(com.obvalin.scanner.stzj.R.id.tv_title_header)!=null){
            TextView titleView  = findViewById(com.obvalin.scanner.stzj.R.id.tv_title_header);
            titleView.setText(me.wcy.camera.R.string.app_name);
            titleView.setTextSize(16);//16sp
        }
        if (findViewById(R.id.nav_wzsb) != null) {
            // Only this item recolors the bar after opening its screen; the other items just open
            // theirs.
            findViewById(R.id.nav_wzsb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(OCRActivity.class, new Bundle());

                    tintNavChildren(R.id.nav_wzsb);
                }
            });
        }
        if (findViewById(R.id.nav_wwsb) != null) {
            findViewById(R.id.nav_wwsb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openActivity(RecognizeActivity.class, new Bundle());
                }
            });
        }
        if (findViewById(R.id.nav_cjjs) != null) {
            findViewById(R.id.nav_cjjs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(MeasureActivity.class, new Bundle());

                }
            });
        }
        if (findViewById(R.id.nav_setting) != null) {

            findViewById(R.id.nav_setting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openActivity(MyActivity.class, new Bundle());

                }
            });
        }
    }

    protected abstract boolean hasToolbarBackground();

    /**
     * Works only while the dialog is showing. The listener returns true for the back key,
     * consuming both its down and up events, and false for every other key.
     */
    public final void disableDialogBackKey() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK; // 禁止按键，false 不禁止
                }
            });
        }
    }

    /**
     * 添加这行代码，点击空白处输入法会消失
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_UP is checked, so the keyboard hides when a tap ends outside the focused
        // EditText. The event is still passed to super, so the touched view receives it as usual.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            //当前焦点不为空并且触摸的点不在输入框中
            if (isTouchOutsideEditText(v, ev)) {
                // isTouchOutsideEditText returns true only for a non-null view, so v is non-null
                // here.
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏输入法
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sets only cancel-on-outside-touch, and does nothing when no dialog exists.
     */
    public void setDialogCancelable(boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.setCanceledOnTouchOutside(cancelable);
        }
    }


    @Override
    public MintsApplication getApp() {
        return (MintsApplication) getApplication();
    }

    @Override
    public void hideLoading() {

        // The finally block also runs after the early return and after an exception, so
        // loadingDialog is null on every exit path.
        try {
            // A finishing activity still dismisses its dialog, so no window is left behind when
            // the finally block clears loadingDialog.
            if (getWindow() == null) {
                return;
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loadingDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked on every API level except 26, where the platform throws if a
        // translucent activity requests a fixed orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try {
            // Screens are matched by simple class name. Only VipActivity keeps the default
            // status-bar text; every other screen, Splash and Guide included, gets a transparent
            // bar with dark text. A renamed subclass falls into the last branch.
            if (TextUtils.equals(this.getClass().getSimpleName(), "SplashActivity") || TextUtils.equals(this.getClass().getSimpleName(), "GuideActivity")) {
                StatusBarUtils.setTransparentStatusBar(this);
                StatusBarUtils.setDarkStatusBarText(this);
            } else {
                if (TextUtils.equals(this.getClass().getSimpleName(), "VipActivity")) {
                    StatusBarUtils.setTransparentStatusBar(this);
                } else {
                    StatusBarUtils.setTransparentStatusBar(this);
                    StatusBarUtils.setDarkStatusBarText(this);
                }
            }
        } catch (Exception e) {
            // A styling failure is printed and does not stop the rest of onCreate.
            e.printStackTrace();
        }
        // Each subclass decides through hasToolbarBackground whether the sr_primary drawable is
        // applied.
        if (hasToolbarBackground()) {
            setToolbarBackground(ContextCompat.getDrawable(getActivityContext(), R.drawable.sr_primary));
        }
        // Registered last here and removed in onDestroy before super.onDestroy, so the receiver
        // spans the activity's created lifetime.
        registerExitReceiver();
    }


    @Override
    protected void onDestroy() {
        unregisterExitReceiver();
        super.onDestroy();

    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected TransitionMode getTransitionMode() {
        return null;
    }

    @Override
    public void showToast(String s) {
        // Null or empty messages are dropped. Toasts use the application context, not this
        // activity.
        if (!TextUtils.isEmpty(s)) {
            ToastUtils.show(MintsApplication.getAppContext(), s);
        }
    }

    @Override
    protected boolean isTransitionAnimationEnabled() {
        return true;
    }

    @Override
    protected void readExtras(Bundle bundle) {
    }
}
