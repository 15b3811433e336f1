/*
 * Sets up the payment method, saved cards, online payment, bonus history and restaurants screens.
 * Each gets a new presenter plus its helpers, and the private attach ties that presenter to the
 * screen until ON_DESTROY. injectPay returns false for any other target, and the view-model hook
 * makes nothing.
 */
package di

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import base.BasePresenter
import base.MvpView
import bonus.BonusPointsHistoryPresenter
import cardlist.CardsPresenter
import com.telvavik.deliveryguru.ui.bonuspoints.BonusPointsHistoryActivity
import com.telvavik.deliveryguru.ui.cards.CardsActivity
import com.telvavik.deliveryguru.ui.checkout.paymentmethod.GooglePaymentRouter
import com.telvavik.deliveryguru.ui.checkout.paymentmethod.PaymentMethodActivity
import com.telvavik.deliveryguru.ui.onlinepayment.OnlinePaymentActivity
import com.telvavik.deliveryguru.ui.restaurants.RestaurantsActivity
import helpers.AppHelper
import launchers.ActivityLauncher
import payment.OnlinePaymentPresenter
import pricing.PriceCalculator
import r6.PaymentMethodPresenter
import restaurants.RestaurantsPresenter

/** Payment, cards, bonus history and restaurants screens. */
internal fun AppComponent.injectPay(target: Any): Boolean {
    when (target) {
        is PaymentMethodActivity -> {
            target.presenter = PaymentMethodPresenter(api, profileRepository, regionRepository)
            // GooglePaymentRouter is built on the application, not on the screen.
            target.googlePaymentRouter = GooglePaymentRouter(app)
            target.priceCalculator = PriceCalculator(cartManager)
            attach(target, target.presenter)
        }
        // Asked by the base class and by the screen's context listener: set once.
        is CardsActivity -> if (!target.injected) {
            target.cardsHelper = ActivityLauncher(target)
            target.presenter = CardsPresenter(api)
            attach(target, target.presenter)
            target.injected = true
        }
        is OnlinePaymentActivity -> {
            target.activityLauncher = ActivityLauncher(target)
            target.presenter = OnlinePaymentPresenter(orderRepository, schedulers)
            attach(target, target.presenter)
        }
        is BonusPointsHistoryActivity -> {
            target.presenter = BonusPointsHistoryPresenter(api)
            target.helper = AppHelper(app)
            attach(target, target.presenter)
        }
        is RestaurantsActivity -> {
            target.presenter = RestaurantsPresenter(api, regionRepository, app)
            attach(target, target.presenter)
        }
        else -> return false
    }
    return true
}

/** The presenter talks to [screen] until it is destroyed; then its requests and timers end with it. */
private fun attach(screen: ComponentActivity, presenter: BasePresenter<*>) {
    // Casting to MvpView throws ClassCastException for a screen that does not implement it, before
    // any observer is registered.
    presenter.attachView(screen as MvpView)
    // The observer holds the presenter and runs detachView only on ON_DESTROY, ignoring every
    // other lifecycle event.
    screen.lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) presenter.detachView() })
}

/** These screens have no view models. */
internal fun AppComponent.payViewModel(cls: Class<*>, handle: SavedStateHandle): ViewModel? = null
