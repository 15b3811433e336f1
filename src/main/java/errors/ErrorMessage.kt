/*
 * A title and message for display; description returns message.
 */
package errors

data class ErrorMessage(val title: String, val message: String) {
    val description: String get() = message
}
