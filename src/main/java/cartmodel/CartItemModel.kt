/*
 * Bundles a cart row's line identity and count with opaque tracking data.
 */
package cartmodel

/** What a cart row click needs: the line (id, quantity) and the data tracked with the opening. */
class CartItemModel(val item: Line, val trackingData: Any?) {
    data class Line(val id: Long, val quantity: Int)
}
