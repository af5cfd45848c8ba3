/*
 * Turns any object into JSON text through one shared Gson instance.
 */
package app.json

import com.google.gson.Gson

object JsonUtils {
    private val gson = Gson()

    fun toJson(value: Any): String = gson.toJson(value)
}
