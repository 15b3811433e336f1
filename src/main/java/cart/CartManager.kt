/*
 * Holds the cart in memory as entries built from the repository's stored lines when the manager is
 * built, skipping lines whose menu item is missing. items turns the entries into CartItem values
 * and marks the gone dishes. currentCalculation prices those items with the active calculator or a
 * plain sum. updateCart saves the lines and can push CartChanged to the repository's changes
 * subject, which screens observe.
 */
package cart

import android.content.Context
import app.calculator.CalculatorEngine
import com.telvavik.deliveryguru.utils.CartChanged
import java.math.BigDecimal
import repository.CartRepository

/**
 * The one cart: its entries (stored lines with their menu items), the lines the server reported
 * as changed ([unavailable]), the dishes gone from the menu ([goneDishes]), and the price
 * calculation from the server's calculator code.
 */
class CartManager(val context: Context, val repository: CartRepository) {

    val cartStore: CartRepository.CartStore get() = repository.store

    /** Lines whose menu item is no longer stored are left out. */
    var entries: List<CartEntry> = cartStore.lines.mapNotNull { line ->
        repository.itemSource.getItem(line.itemId)?.let { CartEntry(line, it) }
    }

    var unavailable: Set<CartEntry> = emptySet()

    /** Dishes that left the menu or are hidden (CartConsumer kind 3): only their lines show as not available. */
    var goneDishes: Set<Long> = emptySet()

    /** The calculator received last, used from the next [updateCart] on. */
    var pendingOrder: CalculatorEngine? = null

    /** The calculator the shown prices come from. */
    var activeOrder: CalculatorEngine? = null

    /** Set when a repeated order could not be restored exactly (dishes missing or changed). */
    var modified: Boolean = false

    val items: List<CartItem>
        get() = entries.mapIndexed { index, entry ->
            repository.cartItem(index.toLong(), entry.cartLine, entry.menuItem, entry.menuItem.id in goneDishes)
        }

    fun persist() = cartStore.save()

    /** Prices of the current entries by the active calculator; without one the total is the dishes' price. */
    fun currentCalculation(): CalculatorResult {
        val current = items
        // With a calculator, its result is returned as it is.
        activeOrder?.let { return it.calculate(current) }
        // Example: items at 150 with counts 2 and 1 sum to 450; delivery, fees and discounts stay
        // zero.
        val sum = current.fold(BigDecimal.ZERO) { total, item -> total.add(item.price().multiply(BigDecimal(item.product.count))) }
        return CalculatorResult(total = sum, itemsPrice = sum, totalPrice = sum, discountedPrice = sum, subtractedAmount = sum)
    }

    /**
     * Counts pieces: counts 2 and 1 give 3, while activeOrdersCount gives 2 lines.
     */
    fun totalQuantity(): Int = entries.sumOf { it.cartLine.count }

    fun isModified(): Boolean = modified

    /** An order needs something in the cart and no dish gone from the menu; lines the server corrected may be ordered. */
    fun isOrderAllowed(): Boolean = totalQuantity() > 0 && entries.none { it.menuItem.id in goneDishes }

    /** Stores the entries' lines; with [updateUiState] the screens are told to show the new state. */
    fun updateCart(updateUiState: Boolean) {
        persist()
        if (updateUiState) notifyCartChanged()
    }

    fun notifyCartChanged() {
        repository.changes.onNext(CartChanged)
    }

    /** Lines in the cart, the order being put together. */
    fun activeOrdersCount(): Int = entries.size

    /**
     * Status carries only the total of the current calculation.
     */
    fun currentStatus(): Status = Status(currentCalculation().total)

    class Status(val value: Number)
}
