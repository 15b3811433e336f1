/*
 * Holds what rebuilding a cart from an earlier order uses. MenuSource passes the force flag
 * straight to the menu repository.
 */
package cartscreen

import cart.CartManager
import com.telvavik.deliveryguru.entity.Menu
import io.reactivex.rxjava3.core.Single
import menu.MenuRepository
import repository.OrderRepository

/** What rebuilding the cart from an earlier order needs: the order, the menu and the cart. */
class RepeatOrderInteractor(val orderRepository: OrderRepository, menuRepository: MenuRepository, val cartManager: CartManager) {
    val menuSource = MenuSource(menuRepository)

    class MenuSource(private val menuRepository: MenuRepository) {
        // Whatever force changes is up to MenuRepository.
        fun load(force: Boolean): Single<Menu> = menuRepository.getMenu(force)
    }
}
