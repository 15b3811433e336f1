/*
 * Reads the cart manager's item list again at each call.
 */
package app.callbacks

import cart.CartItem
import cart.CartManager

/** The current cart items, for the order button. */
class CartItemsProvider(private val cartManager: CartManager) {
    fun items(): List<CartItem> = cartManager.items
}
