package helpers

import com.google.gson.Gson
import com.google.gson.JsonParseException
import io.reactivex.rxjava3.plugins.RxJavaPlugins

object Utilities {
    /** Hands an error nobody handles to RxJava's global error handler. */
    fun reportError(e: Throwable) = RxJavaPlugins.onError(e)

    /** Null for a null, empty or malformed [json]. */
    fun <T> fromJson(gson: Gson, json: String?, cls: Class<T>): T? =
        if (json.isNullOrEmpty()) null
        else try {
            gson.fromJson(json, cls)
        } catch (e: JsonParseException) {
            null
        }

    fun toJson(gson: Gson, obj: Any?): String = gson.toJson(obj)
}
