/*
 * activity returns the same object, which may be a block rather than an activity.
 */
package callbacks

/** A list listener that carries the screen or block that built the list. */
class OwnerCallback(val kind: Int, val owner: Any) {
    val activity get() = owner
}
