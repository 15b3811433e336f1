/*
 * Fills the fields of cart, checkout and modifier screens from the AppComponent and ties each new
 * presenter to its screen's lifecycle. injectCart sets what the screen needs and returns true, or
 * returns false when the target is none of its screens. attach connects the presenter to the
 * screen and, through a lifecycle observer, detaches it on ON_DESTROY. The view-model hook makes
 * nothing for these screens.
 */
package di

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import base.BasePresenter
import cartscreen.CartPresenter
import cartscreen.RepeatOrderInteractor
import checkout.CheckoutPresenter
import com.telvavik.deliveryguru.ui.cart.CartActivity
import com.telvavik.deliveryguru.ui.checkout.CheckoutActivity
import com.telvavik.deliveryguru.ui.modifiers.EditModifiersActivity
import com.telvavik.deliveryguru.utils.LocaleResources
import launchers.ActivityLauncher
import modifiers.ModifiersPresenter

/** Cart, checkout and modifier screens: their fields, and a presenter attached to the screen until it is destroyed. */
internal fun AppComponent.injectCart(target: Any): Boolean {
    when (target) {
        is CartActivity -> {
            target.cartManager = cartManager
            target.resourceManager = LocaleResources(target)
            val interactor = RepeatOrderInteractor(orderRepository, menuRepository, cartManager)
            target.presenter = attach(CartPresenter(cartManager, cartRepository, regionRepository, menuRepository, interactor, api), target)
        }
        is CheckoutActivity -> {
            target.resourceManager = LocaleResources(target)
            target.activityLauncher = ActivityLauncher(target)
            target.presenter = attach(CheckoutPresenter(cartManager, cartRepository, regionRepository, orderRepository, api), target)
        }
        is EditModifiersActivity -> {
            target.cartRepository = cartRepository
            target.presenter = attach(ModifiersPresenter(api, cartManager), target)
        }
        else -> return false
    }
    return true
}

/** These screens have no view models. */
internal fun AppComponent.cartViewModel(cls: Class<*>, handle: SavedStateHandle): ViewModel? = null

private fun <P : BasePresenter<*>> attach(presenter: P, screen: LifecycleOwner): P {
    // The screen must implement base.MvpView; otherwise this cast throws ClassCastException before
    // any observer is added.
    presenter.attachView(screen as base.MvpView)
    // detachView runs only on ON_DESTROY; every other lifecycle event is ignored.
    screen.lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) presenter.detachView() })
    return presenter
}
