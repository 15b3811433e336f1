/*
 * Pairs a cart item with its promo flag and preformatted portion text.
 */
package cartscreen

import cart.CartItem

data class CartItemContext(val item: CartItem, val isPromo: Boolean, val portionText: String)
