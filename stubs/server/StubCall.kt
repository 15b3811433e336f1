// Backend stand-in: one incoming request as a route sees it.
package server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

class StubCall(
    val method: String,
    val path: String,
    private val params: Map<String, String>,
    private val queryParams: Map<String, List<String>>,
    private val headers: Map<String, List<String>>,
    val bodyText: String,
    @PublishedApi internal val gson: Gson
) {
    /** A `{name}` segment of the route's path. */
    fun param(name: String): String = params[name] ?: throw HttpError(400, "UNKNOWN_ERROR", "Missing path segment $name")

    fun query(name: String): String? = queryParams[name]?.firstOrNull()

    fun queries(name: String): List<String> = queryParams[name].orEmpty()

    fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, true) }?.value?.firstOrNull()

    /** A field of a form-encoded body (@FormUrlEncoded calls). */
    fun field(name: String): String? = form[name]?.firstOrNull()

    private val form: Map<String, List<String>> by lazy { StubServer.parseQuery(bodyText) }

    val bodyJson: JsonElement by lazy {
        if (bodyText.isBlank()) throw HttpError(400, "UNKNOWN_ERROR", "Empty body")
        JsonParser.parseString(bodyText)
    }

    inline fun <reified T> body(): T = gson.fromJson<T>(bodyJson, object : TypeToken<T>() {}.type)
        ?: throw HttpError(400, "UNKNOWN_ERROR", "Empty body")
}
