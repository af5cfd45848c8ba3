package com.obvalin.bidaai.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/** Builds styled text piece by piece; each style applies to the piece appended last. */
class SpanUtils() {
    private var target: TextView? = null
    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(color: Int): SpanUtils = span(ForegroundColorSpan(color))

    fun clickSpan(span: ClickableSpan): SpanUtils = span(span)

    private fun span(what: Any): SpanUtils {
        builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /** The text; with with(TextView) it is also set on the view, links made clickable. */
    fun create(): SpannableStringBuilder {
        target?.let {
            it.text = builder
            it.movementMethod = LinkMovementMethod.getInstance()
        }
        return builder
    }

    companion object {
        @JvmStatic
        fun with(view: TextView): SpanUtils = SpanUtils().apply { target = view }
    }
}
