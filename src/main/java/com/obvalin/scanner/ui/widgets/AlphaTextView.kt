/*
 * Draws white, padded text on a fixed drawable background and pulses its opacity endlessly from
 * construction on. Two opposed alpha animations run together in one AnimationSet, and
 * startBlinking restarts that set.
 */
package com.obvalin.scanner.ui.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import androidx.appcompat.widget.AppCompatTextView
import com.obvalin.scanner.R

/**
 * 自定义一个能不断闪烁的控件
 */class AlphaTextView(context: Context, attributeSet: AttributeSet) :
    AppCompatTextView(context, attributeSet) {
    private var mAnimationSet: AnimationSet? = null

    init {
        setTextColor(Color.WHITE)
        // These padding values are raw pixels, not density-independent units.
        setPadding(20, 4, 20, 4)
        setBackgroundDrawable(resources.getDrawable(R.drawable.shape_tv_alpha))
        // The set runs both animations at once and multiplies their alphas, so opacity is about
        // 0.05 at both ends of a cycle and about 0.28 halfway, where each animation is near 0.525.
        mAnimationSet = AnimationSet(true)
        val aa1 = AlphaAnimation(0.05f, 1.0f)
        val aa2 = AlphaAnimation(1.0f, 0.05f)
        aa1.duration = 1500
        aa1.repeatCount = Animation.INFINITE
        aa2.duration = 1500
        aa2.repeatCount = Animation.INFINITE
        mAnimationSet?.addAnimation(aa1)
        mAnimationSet?.addAnimation(aa2)
        startBlinking()
    }

    fun startBlinking() {
        startAnimation(mAnimationSet)
    }
}
