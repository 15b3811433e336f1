/*
 * Wires the menu, address picker, menu category fragment and brands screens from the AppComponent,
 * returning true when the target is one of them. The presenters for MenuActivity and
 * AddressPickerActivity are attached right after they are created. The category fragment gets its
 * presenter and an AppLink for its host activity.
 */
package di

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.links.AppLink
import app.menu.MenuFragment as CategoriesFragment
import app.menu.MenuPresenter as CategoriesPresenter
import com.telvavik.deliveryguru.ui.addresspicker.AddressPickerActivity
import com.telvavik.deliveryguru.ui.brands.BrandsActivity
import com.telvavik.deliveryguru.ui.menu.MenuActivity
import com.telvavik.deliveryguru.utils.AppSchedulers
import menu.MenuPresenter
import picker.AddressPickerPresenter
import shared.ShippingMethodValidator

/** Menu, picker and brands screens. MenuActivity is asked twice (context listener and BaseActivity) and set once. */
internal fun AppComponent.injectMenu(target: Any): Boolean {
    when (target) {
        is MenuActivity -> if (!target.injected) {
            target.presenter = MenuPresenter(menuRepository, regionRepository, brandsRepository, startupRepository())
            target.presenter.attachView(target)
            target.shippingMethodValidator = ShippingMethodValidator(target)
            target.injected = true
        }
        is AddressPickerActivity -> {
            target.presenter = AddressPickerPresenter(api, app)
            target.presenter.attachView(target)
        }
        is CategoriesFragment -> {
            // requireActivity throws if the fragment is not yet attached to an activity.
            target.appLink = AppLink(target.requireActivity())
            target.presenter = CategoriesPresenter(AppSchedulers, menuRepository)
        }
        is BrandsActivity -> target.api = api
        else -> return false
    }
    return true
}

/** These screens have no view models. */
internal fun AppComponent.menuViewModel(cls: Class<*>, handle: SavedStateHandle): ViewModel? = null
