/*
 * What the cart screen shows: the price calculation with the regular, promo and unavailable lines.
 */
package cart

data class Cart(
    val calculation: CalculatorResult = CalculatorResult(),
    val items: List<CartItem> = emptyList(),
    val promoItems: List<CartItem> = emptyList(),
    val unavailableItems: List<CartItem> = emptyList(),
)
