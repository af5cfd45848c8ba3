package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Measures text width with its own TextPaint and caches the result until d marks it stale.
 */
public class h_2 {
  private final TextAppearanceFontCallback b =
      new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
          // A font resolved synchronously does not invalidate here; h sets d itself after applying
          // the appearance.
          if (!fontResolvedSynchronously) {
            h_2.this.d = true;
            b_2 listener = h_2.this.e.get();
            if (null != listener) {
              listener.a();
            }
          }
        }

        @Override
        public void onFontRetrievalFailed(int reason) {
          // A failed font load also invalidates the width and notifies, so the listener redraws
          // with the fallback font.
          h_2.this.d = true;
          b_2 listener = h_2.this.e.get();
          if (null != listener) {
            listener.a();
          }
        }
      };
  private float c;
  private boolean d = true;
  private final TextPaint a;
  private TextAppearance f;
  /**
   * The listener is held weakly and may be cleared at any time, so every use checks for null.
   */
  private WeakReference<b_2> e = new WeakReference<>(null);

  public h_2(b_2 callback) {
    a = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    g(callback);
  }

  public TextAppearance d() {
    return f;
  }

  public TextPaint e() {
    return a;
  }

  private float c(CharSequence text) {
    if (text == null) {
      return 0;
    } else {
      return a.measureText(text, 0, text.length());
    }
  }

  /**
   * The cache is not keyed by text. A different string gets the old width until d is set again by
   * i(true), a new appearance or a font callback.
   */
  public float f(String text) {
    if (!d) {
      // Return cached value.
      return c;
    }

    c = c(text);
    d = false;
    return c;
  }

  public void g(b_2 callback) {
    e = new WeakReference<>(callback);
  }

  public void h(TextAppearance textAppearance, Context context) {
    if (f != textAppearance) {
      // Update the TextAppearance.
      f = textAppearance;
      if (textAppearance != null) {
        textAppearance.updateMeasureState(context, a, b);
        // Update font metrics.
        b_2 listener = e.get();
        if (listener != null) {
          // The listener's drawable state is copied to the paint between the calls to o and n, so
          // n sees the current state.
          a.drawableState = listener.getState();
        }
        textAppearance.updateDrawState(context, a, b);
        d = true;
      }

      // The listener is notified even when the appearance is set to null.
      b_2 listener = e.get();
      if (listener != null) {
        listener.a();
        listener.onStateChange(listener.getState());
      }
    }
  }

  public void i(boolean value) {
    d = value;
  }

  /**
   * Requires a non-null appearance from an earlier h call; otherwise f is null here.
   */
  public void j(Context context){
    f.updateDrawState(context, a, b);
  }

  public interface b_2 {
    int[] getState();

    void a();

    boolean onStateChange(int[] state);
  }
}
