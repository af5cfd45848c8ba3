/*
 * Sets up a window's system bars so content can draw behind them. It decides whether the decor
 * view fits the system windows, picks the status and navigation bar colors, then chooses light or
 * dark bar icons. applyEdgeToEdge is the only entry point. It calls the two private color getters,
 * which read the theme through MaterialColors, and passes their results and the caller's colors to
 * isUsingLightSystemBar.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;

import com.google.android.material.color.MaterialColors;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class EdgeToEdgeUtils {

  public static void applyEdgeToEdge(Window window, boolean transparent, Integer statusBarColor, Integer navigationBarColor) {
    // A null or 0 color means "use the default". Since 0 is also Color.TRANSPARENT, an explicit
    // transparent color is handled the same as no color.
    boolean useDefaultStatusBarColor = statusBarColor == null || statusBarColor == 0;
    boolean useDefaultNavigationBarColor = navigationBarColor == null || navigationBarColor == 0;

    if (useDefaultStatusBarColor || useDefaultNavigationBarColor) {
      // Both defaults come from the theme's colorBackground, or black when that attribute is
      // absent. These caller-side colors only steer the icon choice below; the bar colors
      // themselves come from the theme through the two getters.
      final int defaultSystemBarColor = MaterialColors.getColor(window.getContext(), android.R.attr.colorBackground, Color.BLACK);
      if (useDefaultStatusBarColor) {
        statusBarColor = defaultSystemBarColor;
      }
      if (useDefaultNavigationBarColor) {
        navigationBarColor = defaultSystemBarColor;
      }
    }

    // With transparent true the decor stops fitting system windows, so content is laid out under
    // the bars.
    WindowCompat.setDecorFitsSystemWindows(window, !transparent);
    int statusBarColorToSet = getStatusBarColor(window.getContext(), transparent);
    int navigationBarColorToSet = getNavigationBarColor(window.getContext(), transparent);
    window.setStatusBarColor(statusBarColorToSet);
    window.setNavigationBarColor(navigationBarColorToSet);

    // Example: transparent on API 30 sets the status bar to 0, so the flag falls back to whether
    // the requested or default color is light; a white colorBackground then gives dark icons on a
    // transparent bar.
    boolean isStatusBarColorLight = isUsingLightSystemBar(statusBarColorToSet, MaterialColors.isColorLight(statusBarColor));
    boolean isNavigationBarColorLight = isUsingLightSystemBar(navigationBarColorToSet, MaterialColors.isColorLight(navigationBarColor));
    WindowInsetsControllerCompat windowInsetsControllerCompat = WindowCompat.getInsetsController(window, window.getDecorView());
    // When no insets controller is returned, the bar colors stay applied but icon appearance is
    // left as it was.
    if (windowInsetsControllerCompat != null) {
      windowInsetsControllerCompat.setAppearanceLightStatusBars(isStatusBarColorLight);
      windowInsetsControllerCompat.setAppearanceLightNavigationBars(isNavigationBarColorLight);
    }
  }

  /**
   * True when the applied color is light, or when it is fully transparent (0) and the second
   * argument, the lightness of the caller's color, is true.
   */
  private static boolean isUsingLightSystemBar(int color, boolean useDefaultColor) {
    return MaterialColors.isColorLight(color) || (color == 0 && useDefaultColor);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private static int getNavigationBarColor(Context context, boolean transparentNavigationBar) {
    // Below API 27 (O_MR1) a transparent request never returns Color.TRANSPARENT; it returns the
    // theme navigationBarColor passed through ColorUtils.setAlphaComponent with 128.
    if (transparentNavigationBar && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
      return ColorUtils.setAlphaComponent(MaterialColors.getColor(context, android.R.attr.navigationBarColor, Color.BLACK), 128);
    } else if (transparentNavigationBar) {
      return Color.TRANSPARENT;
    } else {
      return MaterialColors.getColor(context, android.R.attr.navigationBarColor, Color.BLACK);
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private static int getStatusBarColor(Context context, boolean transparentStatusBar) {
    // Same rule as getNavigationBarColor, but for the status bar the cutoff is API 23 (M).
    if (transparentStatusBar && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return ColorUtils.setAlphaComponent(MaterialColors.getColor(context, android.R.attr.statusBarColor, Color.BLACK), 128);
    } else if (transparentStatusBar) {
      return Color.TRANSPARENT;
    } else {
      return MaterialColors.getColor(context, android.R.attr.statusBarColor, Color.BLACK);
    }
  }
}
