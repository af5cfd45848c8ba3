/*
 * Fixes one start-up order for every screen: enter transition, extras, translucent status flag,
 * layout, connectivity receiver, initView, initData. Subclasses answer the abstract hooks that
 * choose the layout, the transition and the status bar. The receiver turns each connectivity
 * broadcast into one of two callbacks until onDestroy unregisters it. finish plays the exit half
 * of the chosen transition. Helpers open screens, paint the window background, and send the user
 * to the app's settings page.
 */
package com.obvalin.library.base;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.obvalin.library.net.netstatus.NetUtils;

/**
 * Base of every screen: reads the extras, sets the layout, then runs initView and initData.
 * Connectivity changes arrive as onNetworkConnected / onNetworkDisconnected.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    public enum TransitionMode { SLIDE, FADE }

    protected Context mContext;

    /**
     * Availability and network kind are read afresh from NetUtils on each broadcast; the intent's
     * extras are not used.
     */
    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetUtils.isNetworkAvailable(context)) onNetworkConnected(NetUtils.getAPNType(context));
            else onNetworkDisconnected();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Run here, the chosen animation replaces the default one for this screen's entry.
        if (isTransitionAnimationEnabled()) overrideTransition(true);
        mContext = this;
        // Extras are read before the layout, so subclasses can choose a layout from them.
        // getExtras() can be null, so readExtras must accept null.
        readExtras(getIntent().getExtras());
        if (isStatusBarTranslucent()) getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(getLayoutId());
        // Broadcasts arrive on the main thread, so the first callback can only come after onCreate
        // returns, once initView and initData have run.
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Without it the system reports a leaked receiver
        // holding this activity.
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition must follow finish to change the closing animation.
        if (isTransitionAnimationEnabled()) overrideTransition(false);
    }

    /**
     * FADE uses the same fade pair both ways. SLIDE slides in from the left on enter and out to
     * the right on exit, passing 0 for the other half.
     */
    private void overrideTransition(boolean enter) {
        TransitionMode mode = getTransitionMode();
        if (mode == TransitionMode.FADE) overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        else if (mode == TransitionMode.SLIDE) overridePendingTransition(enter ? android.R.anim.slide_in_left : 0, enter ? 0 : android.R.anim.slide_out_right);
    }

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initData() {
    }

    protected abstract void readExtras(Bundle extras);

    protected abstract void onNetworkConnected(NetUtils.NetType type);

    protected abstract void onNetworkDisconnected();

    protected abstract boolean isStatusBarTranslucent();

    protected abstract boolean isEventBusEnabled();

    protected abstract View getLoadingTargetView();

    protected abstract TransitionMode getTransitionMode();

    protected abstract boolean isTransitionAnimationEnabled();

    public void openActivity(Class<?> clazz) {
        openActivity(clazz, null);
    }

    /**
     * A null bundle starts the screen with no extras, so its readExtras receives null.
     */
    public void openActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
    }

    /** Colours the top of the window (behind the transparent status bar). */
    protected void setToolbarBackground(Drawable drawable) {
        getWindow().setBackgroundDrawable(drawable);
    }

    /** Tells which permission is missing and offers the app's settings page. */
    public void showPermissionDialog(String permission) {
        // The negative button only dismisses. The positive one opens this app's page in system
        // settings through a package URI.
        new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage("需要" + permission + "权限才能使用此功能，请在设置中开启")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (d, w) -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null))))
                .show();
    }
}
