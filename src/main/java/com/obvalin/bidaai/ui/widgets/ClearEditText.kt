/*
 * Adds a tap-to-clear icon at the end of a text field and, for phone input, regroups the digits as
 * the user types. A text watcher reformats phone text and refreshes the icon, and focus changes
 * refresh the icon too. A touch released over the icon area empties the field, which passes
 * through the watcher again.
 */
package com.obvalin.bidaai.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.obvalin.scanner.R

/**
 * An EditText with a clear icon at its end while it has text. With inputType "phone" it shows the
 * number as 3-4-4 digits with spaces ("138 0013 8000"), which the login screen strips before use.
 */
class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {
    /**
     * The `!!` makes a missing drawable fail at construction. Bounds are set once because
     * setCompoundDrawablesRelative draws a drawable at its own bounds.
     */
    private val clearIcon = ContextCompat.getDrawable(context, R.drawable.ic_edit_clear)!!.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Masking with TYPE_MASK_CLASS compares only the class bits, so phone fields that
                // also carry variation flags still match.
                if (inputType and InputType.TYPE_MASK_CLASS == InputType.TYPE_CLASS_PHONE) {
                    val formatted = formatPhone(s.toString())
                    // setText runs this watcher again. That pass finds the text already formatted,
                    // falls through and updates the icon, so the early return loses nothing and
                    // stops the recursion.
                    if (formatted != s.toString()) {
                        setText(formatted)
                        setSelection(formatted.length)
                        return
                    }
                }
                updateIcon()
            }
        })
        setOnFocusChangeListener { _, _ -> updateIcon() }
    }

    private fun formatPhone(text: String): String {
        // Only spaces are removed, and any other character counts toward the 11 kept. For example,
        // "1380013800012" becomes "13800138000" and then "138 0013 8000". "1380" gives "138 0",
        // and "" stays "".
        val digits = text.replace(" ", "").take(11)
        return listOf(digits.take(3), digits.drop(3).take(4), digits.drop(7)).filter { it.isNotEmpty() }.joinToString(" ")
    }

    private fun updateIcon() {
        val d = compoundDrawablesRelative
        // Slot 2 is the end drawable, and the other three slots are passed back unchanged.
        setCompoundDrawablesRelative(d[0], d[1], if (hasFocus() && length() > 0) clearIcon else null, d[3])
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // This runs only on release while the icon shows. Any x at or past the width minus end
        // padding minus icon width counts, padding included, and returning true consumes the
        // touch.
        if (event.action == MotionEvent.ACTION_UP && compoundDrawablesRelative[2] != null &&
            event.x >= width - paddingEnd - clearIcon.bounds.width()) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
