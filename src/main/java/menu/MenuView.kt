/*
 * Lists what the menu screen's presenter can ask of its view: load and show the menu or its load
 * error, react to group and region choices, swap the navigation icon, and open categories, search,
 * cart or brands.
 */
package menu

import androidx.annotation.DrawableRes
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.entity.Menu

/** The menu (home) screen as its presenter sees it. */
interface MenuView : base.MvpView {
    fun loadData()
    fun showMenu(menu: Menu)
    fun showLoadError(e: Throwable)
    fun onMenuGroupSelected(groupId: Long)
    fun onRegionSelected(region: Region)
    fun setNavigationIconRes(@DrawableRes iconRes: Int)
    fun scheduleOrderNotification()
    fun showMenuCategories()
    fun showSearch()
    fun closeOverlay()
    fun openCart()
    fun openBrandList()
}
