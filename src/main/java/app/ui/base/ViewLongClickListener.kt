/*
 * Callback that receives the view which was long-pressed.
 */
package app.ui.base

import android.view.View

interface ViewLongClickListener {
    fun onLongClick(view: View)
}
