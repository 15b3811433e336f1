// Backend stand-in: an error answer, sent as the backend's error JSON {"type":..., "errors":[{"title","description"}]}.
package server

class HttpError(
    val status: Int,
    val type: String,
    val title: String,
    val description: String? = null,
    /** More fields of the error body, e.g. the recalculated order of PRICES_CHANGED. */
    val extra: Map<String, Any?> = emptyMap(),
) : RuntimeException("$status $type: $title")
