package listeners

import carts.reloadEntries
import cartscreen.RepeatOrderInteractor
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.entity.Menu
import storage.CartLine

/**
 * Kind 20: refills the cart with the repeated order's (items, menu) pair. Dishes no longer on the
 * menu are left out and dishes with modifiers come without them, so either marks the cart modified.
 */
class RepeatOrderCartFill(private val kind: Int, private val interactor: RepeatOrderInteractor) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        val (items, menu) = value as Pair<List<Order.Item>, Menu>
        val manager = interactor.cartManager
        manager.cartStore.clear()
        var modified = false
        for (item in items) {
            val dish = menu.items.firstOrNull { it.id == item.menuItem.id && !it.hidden }
            if (dish == null || item.hasModifiers()) modified = true
            if (dish != null) manager.cartStore.add(CartLine(dish.brandId, dish.id).also { it.count = item.count })
        }
        manager.modified = modified
        manager.reloadEntries()
        manager.notifyCartChanged()
        return manager
    }
}
