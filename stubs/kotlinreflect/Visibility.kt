// Stand-in for kotlin-reflect's descriptor Visibility (renamed internal).
package descriptor

abstract class Visibility(val name: String, val isPublic: Boolean) {
    abstract val label: String

    /** The next wider visibility. */
    abstract val broader: Visibility

    /** Positive when this is wider than [visibility], 0 when equal, null when the two do not compare. */
    abstract fun compareVisibility(visibility: Visibility): Int?
}
