/*
 * Maps any Throwable to an ErrorMessage built from string resources or from the server's error
 * list. describe, getMessage and format all go through map, and format splits the result into a
 * pair.
 */
package errors

import android.content.Context
import com.telvavik.deliveryguru.R
import network.ApiException
import network.ErrorType

/** Turns an error into the title and message shown to the user. */
class ErrorMessageMapper(private val context: Context) {

    /**
     * A server error shows its first entry's title and description; a lost connection and any
     * other error show fixed texts.
     */
    fun map(e: Throwable): ErrorMessage {
        if (e is ApiException) {
            if (e.errorType == ErrorType.NO_INTERNET_CONNECTION) {
                return ErrorMessage(
                    context.getString(R.string.connection_error_title),
                    context.getString(R.string.connection_error_message),
                )
            }
            // An ApiException with an empty error list falls through to the generic texts.
            val first = e.errors.firstOrNull()
            if (first != null) {
                // Example: an entry with a title but no description gives that title and an empty
                // message.
                return ErrorMessage(first.title ?: context.getString(R.string.common_checkout_generic_errror_title), first.description ?: "")
            }
        }
        return ErrorMessage(
            context.getString(R.string.common_checkout_generic_errror_title),
            context.getString(R.string.common_checkout_generic_error_message),
        )
    }

    fun describe(e: Throwable): ErrorMessage = map(e)

    fun getMessage(e: Throwable): ErrorMessage = map(e)

    fun format(e: Throwable): Pair<String?, String?> = map(e).let { it.title to it.message }
}
