/*
 * Parses JSON strings into a given class with one shared Gson instance.
 */
package app.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException

object JsonParser {
    private val gson = Gson()

    /** null for empty or malformed JSON, so callers can fall back to a default. */
    fun <T> parse(context: Context, json: String, cls: Class<T>): T? = try {
        // Exceptions other than JsonParseException still propagate to the caller.
        gson.fromJson(json, cls)
    } catch (e: JsonParseException) {
        null
    }
}
