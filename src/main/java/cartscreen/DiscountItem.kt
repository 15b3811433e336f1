package cartscreen

/** An applied promo code or discount, shown as a removable chip; [code] is what removing sends. */
data class DiscountItem(val name: String, val code: String)
