/*
 * Each fetch is a new Single from MenuRepository.getMenu with true as its argument.
 */
package repository

import com.telvavik.deliveryguru.entity.Menu
import io.reactivex.rxjava3.core.Single
import menu.MenuRepository

/** The catalogue the cart's entries come from, always fetched anew from the server. */
class CatalogRepository(private val menuRepository: MenuRepository) {
    fun fetch(): Single<Menu> = menuRepository.getMenu(true)
}
