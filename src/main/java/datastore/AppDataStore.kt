/*
 * Reads and writes booleans in the private "app_data_store" preferences file; putBoolean writes
 * through apply, so a read right after sees the value before it reaches disk.
 */
package datastore

import android.content.Context

/** The app's own settings, kept in SharedPreferences. */
class AppDataStore(context: Context) {
    private val prefs = context.getSharedPreferences("app_data_store", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
