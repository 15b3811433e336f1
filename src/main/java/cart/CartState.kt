/*
 * Holds two flags of the cart screen, which the presenter reads and resets between refreshes.
 */
package cart

/** State of the cart screen: edit mode of the rows, and whether the shown prices still hold. */
class CartState {
    var editMode = false
    var valid = true

    /** The next refresh recalculates the cart instead of showing the cached prices. */
    fun invalidate() {
        valid = false
    }
}
