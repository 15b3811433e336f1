/*
 * An immutable cart line holding the dish, count, options and portion.
 */
package cart

import menu.ModifierMenuItem
import model.Product as MenuProduct
import java.math.BigDecimal

/** One cart line: the dish, and the count and options chosen for it. */
data class CartItem(
    val id: Long = 0,
    val dish: ModifierMenuItem = ModifierMenuItem(),
    val product: Product = Product(),
) {
    val menuItem: ModifierMenuItem get() = dish

    data class Product(
        val count: Int = 1,
        val options: List<ModifierMenuItem.Option> = emptyList(),
        val portion: MenuProduct.Portion? = null,
    )

    /** Price of one piece: the dish plus its chosen options. */
    fun price(): BigDecimal = product.options.fold(dish.price) { sum, option -> sum.add(option.price) }
}
