/*
 * Pairs a loaded list with a non-fatal error and exposes both under second names.
 */
package network

/** A loaded list with an optional non-fatal error that came with it. */
data class ListResult(val data: List<*>, val error: Throwable?) {
    /**
     * The cast checks no element, so a wrong element type fails only where it is used.
     */
    @Suppress("UNCHECKED_CAST")
    val items: List<Any> get() = data as List<Any>
    val extra: Throwable? get() = error
}
