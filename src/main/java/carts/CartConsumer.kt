package carts

import cart.CartManager
import com.telvavik.deliveryguru.entity.Menu
import io.reactivex.rxjava3.functions.Consumer

/** Kind 3: with a freshly fetched catalogue, lines whose dish left the menu (or is hidden) are marked unavailable. */
class CartConsumer(private val manager: CartManager, private val kind: Int) : Consumer<Any> {
    override fun accept(value: Any) {
        val menu = value as Menu
        manager.reloadEntries()
        manager.unavailable = manager.entries.filter { entry -> menu.items.none { it.id == entry.menuItem.id && !it.hidden } }.toSet()
        manager.notifyCartChanged()
    }
}
