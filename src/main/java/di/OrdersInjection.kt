/*
 * Builds and attaches the presenters of the order detail and orders list screens, and makes the
 * notifications and rating view models on request; a class it does not make gives null.
 */
package di

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.notifications.NotificationsViewModel
import app.order.OrderPresenter
import app.orders.OrdersPresenter
import app.orders.ui.RatingViewModel
import com.telvavik.deliveryguru.ui.order.OrderActivity
import com.telvavik.deliveryguru.ui.orders.OrdersActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import launchers.ActivityLauncher

/** Order details and the orders list; presenters are attached here. */
internal fun AppComponent.injectOrders(target: Any): Boolean {
    when (target) {
        is OrderActivity -> {
            target.activityLauncher = ActivityLauncher(target)
            target.presenter = OrderPresenter(schedulers, menuRepository, orderRepository, regionRepository, activeOrdersRepository, profileRepository, brandsRepository)
            target.presenter.attachView(target)
        }
        is OrdersActivity -> {
            target.presenter = OrdersPresenter(brandsRepository, orderRepository, schedulers)
            target.presenter.attachView(target)
        }
        else -> return false
    }
    return true
}

/**
 * Matching is on the exact class; only RatingViewModel gets the SavedStateHandle, and each call
 * returns a new instance.
 */
internal fun AppComponent.ordersViewModel(cls: Class<*>, handle: SavedStateHandle): ViewModel? = when (cls) {
    NotificationsViewModel::class.java -> NotificationsViewModel(notificationRepository, authRepository, schedulers)
    RatingViewModel::class.java -> RatingViewModel(handle, AppPreferences, brandsRepository)
    else -> null
}
