// Stand-in for kotlin-reflect's Visibilities (renamed internal): the ranks the standard visibilities compare by.
package visibilities

import descriptor.Visibility

object Visibilities {
    val tracker: Map<Visibility, Int> by lazy { mapOf(PrivateVisibility to 0, ProtectedVisibility to 1, PublicVisibility to 2) }

    /** Compares by rank; a visibility without one (such as package) does not compare. */
    fun compare(first: Visibility, second: Visibility): Int? {
        val a = tracker[first] ?: return null
        val b = tracker[second] ?: return null
        return a - b
    }
}
