/*
 * Callback for a tap on a list item, given its view and position.
 */
package app.listener

import android.view.View

interface OnItemClickListener {
    fun onItemClick(view: View?, position: Int)
}
