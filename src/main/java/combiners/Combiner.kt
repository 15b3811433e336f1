/*
 * Behaviour is chosen by kind at each call: kind 5 drops the second value, and any other kind
 * throws IllegalStateException.
 */
package combiners

/** Two-value combiners; kind 5 keeps the signed-in flag of (signed in, refresh signal). */
class Combiner(val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? = when (kind) {
        5 -> first as Boolean
        else -> throw IllegalStateException("No combiner of kind $kind")
    }
}
