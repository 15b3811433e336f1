/*
 * Represents every failed server call as one exception type. It carries an ErrorType, the server's
 * error entries, the HTTP status and, for repriced orders, the recalculated order. Its message is
 * the first entry's title, or else the type name. Its Gson adapter reads the server's error body
 * when ApiClient.mapError parses it.
 */
package network

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.telvavik.deliveryguru.ui.checkout.CreateOrderError

/** The one error type of every server call; [errors] carries the server's titles and descriptions. */
class ApiException(
    val errorType: ErrorType,
    val errors: List<ApiError> = emptyList(),
    val statusCode: Int = 0,
    cause: Throwable? = null,
    /** PRICES_CHANGED of order creation: the order priced anew by the server. */
    val calculatedOrder: CreateOrderError.CalculatedOrder? = null,
) : Exception(errors.firstOrNull()?.title ?: errorType.name, cause) {
    /**
     * Reads and writes `{"type": name, "errors": [...], "statusCode": n}`, the server's error body
     * shape. Gson cannot reflect Throwable fields on JDK 17, so it must be registered for this class.
     */
    class GsonAdapter(private val gson: Gson) : TypeAdapter<ApiException>() {
        /**
         * A TypeToken keeps the element type of List<ApiError>, which a plain List class would
         * lose to erasure.
         */
        private val errorsType = object : TypeToken<List<ApiError>>() {}.type

        override fun write(out: JsonWriter, value: ApiException?) {
            if (value == null) {
                out.nullValue()
                return
            }
            out.beginObject()
            out.name("type").value(value.errorType.name)
            out.name("errors")
            // The entries go through the shared Gson, so ApiError itself is read and written by
            // reflection.
            gson.toJson(value.errors, errorsType, out)
            out.name("statusCode").value(value.statusCode.toLong())
            out.endObject()
        }

        override fun read(reader: JsonReader): ApiException? {
            // JSON null reads back as null; mapError then treats it like an unparsable body and
            // uses UNKNOWN_ERROR.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            var type: String? = null
            var errors: List<ApiError> = emptyList()
            var statusCode = 0
            var calculatedOrder: CreateOrderError.CalculatedOrder? = null
            reader.beginObject()
            // Fields may come in any order, and unknown ones are skipped. A missing, null or
            // unknown type becomes UNKNOWN_ERROR through ErrorType.of. A statusCode that is not a
            // number throws, and mapError catches that as a RuntimeException.
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "type" -> type = if (reader.peek() == JsonToken.NULL) reader.nextNull().let { null } else reader.nextString()
                    "errors" -> errors = gson.fromJson<List<ApiError>>(reader, errorsType) ?: emptyList()
                    "statusCode" -> statusCode = reader.nextInt()
                    "calculatedOrder" -> calculatedOrder = gson.fromJson(reader, CreateOrderError.CalculatedOrder::class.java)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            // The exception read back has no cause; it stands for the body alone.
            return ApiException(ErrorType.of(type), errors, statusCode, calculatedOrder = calculatedOrder)
        }
    }
}
