package menu

import app.dispatch.DispatchTask
import cart.CartManager
import com.telvavik.deliveryguru.data.api.models.MenuGroup
import com.telvavik.deliveryguru.data.api.models.MenuResponse
import com.telvavik.deliveryguru.entity.Menu
import com.telvavik.deliveryguru.utils.AppPreferences
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.BiFunction
import java.util.concurrent.ConcurrentHashMap
import network.Api
import repository.MenuRepositoryHolder
import sync.MenuSyncRequest

/**
 * The selected brand's menu. A load stores the server's items in the menu store (DispatchTask
 * kind 14) and keeps the groups in memory; without [force] a menu loaded before is served from there.
 */
class MenuRepository(private val api: Api, private val holder: MenuRepositoryHolder, private val cartManager: CartManager) {

    private val groups = ConcurrentHashMap<Int, List<MenuGroup>>()

    /** Call off the main thread when [force] is set or nothing is loaded yet: the store is written then. */
    fun getMenu(force: Boolean): Single<Menu> {
        val brandId = AppPreferences.selectedBrandId ?: 0
        val known = groups[brandId]
        if (!force && known != null) {
            return Single.fromCallable { Menu(known, holder.repository.findByBrand(brandId)) }
        }
        return Single.zip(api.menu(brandId), api.menuGroups(brandId), BiFunction { response: MenuResponse, menuGroups: List<MenuGroup> ->
            val cartIds = cartManager.entries.map { it.menuItem.id }
            DispatchTask(holder, 14, MenuSyncRequest(response, holder, cartIds)).run()
            groups[brandId] = menuGroups
            AppPreferences.isMenuLoaded = true
            Menu(menuGroups, holder.repository.findByBrand(brandId))
        })
    }
}
