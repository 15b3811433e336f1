/*
 * Takes a fetched menu, rebuilds the cart entries, recomputes the gone dishes and then notifies
 * listeners.
 */
package carts

import cart.CartManager
import com.telvavik.deliveryguru.entity.Menu
import io.reactivex.rxjava3.functions.Consumer

/** Kind 3: with a freshly fetched catalogue, the cart's dishes that left the menu (or are hidden) are marked gone. */
class CartConsumer(private val manager: CartManager, private val kind: Int) : Consumer<Any> {
    override fun accept(value: Any) {
        val menu = value as Menu
        manager.reloadEntries()
        // E.g. cart dishes 1 and 2 against a menu with 1 visible and 2 hidden gives gone {2}.
        manager.goneDishes = manager.entries.map { it.menuItem.id }.filter { id -> menu.items.none { it.id == id && !it.hidden } }.toSet()
        manager.notifyCartChanged()
    }
}
