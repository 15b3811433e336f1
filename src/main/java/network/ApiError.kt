package network

/** One entry of an error body's `errors` list. */
data class ApiError(val code: String? = null, val title: String? = null, val description: String? = null)
