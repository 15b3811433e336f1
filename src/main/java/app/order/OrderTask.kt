/*
 * Runs a follow-up request for one order from OrderActivity through its presenter: either
 * repeating the order on the server or checking its items against the current menu. Both subscribe
 * on the worker scheduler and report on the main thread.
 */
package app.order

import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.ui.order.OrderActivity
import com.telvavik.deliveryguru.utils.AnalyticsTracker
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.addTo

// kind 0 repeats the order, kind 1 checks that the order's items are still on the menu
class OrderTask private constructor(
    val kind: Int,
    val order: Order,
    val activity: OrderActivity
) : () -> Unit {

    /**
     * Argument order picks the kind: (order, activity) repeats the order, and (activity, order)
     * checks the menu.
     */
    constructor(order: Order, activity: OrderActivity) : this(0, order, activity)

    constructor(activity: OrderActivity, order: Order) : this(1, order, activity)

    override fun invoke() {
        when (kind) {
            0 -> repeatOrder()
            else -> checkMenuItems()
        }
    }

    private fun repeatOrder() {
        with(activity) {
            AnalyticsTracker.logRepeatOrder(ordersQuantity, order.number, false)
            presenter.view!!.showRepeatProgress()
            presenter.orderRepository.repeatOrder(order.id)
                .subscribeOn(presenter.appSchedulers.worker)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { presenter.view!!.onOrderRepeated() },
                    { error -> OrderCallback(presenter, 1)(error) }
                )
                .addTo(presenter.disposables)
        }
    }

    private fun checkMenuItems() {
        val presenter = activity.presenter
        val menuItemIds = order.items.map { it.menuItem.id }
        val onMenuChecked = OrderCallback(presenter, 0)
        // The result is true when every item id of the order is on the menu. For example, order
        // [3, 5] against menu [3, 4] gives false, and the view then shows items as unavailable. An
        // order with no items gives true, and load errors are dropped.
        presenter.menuRepository.getMenu(false)
            .map { menu -> menu.items.map { it.id }.containsAll(menuItemIds) }
            .subscribeOn(presenter.appSchedulers.worker)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onMenuChecked(it) }, { })
            .addTo(presenter.disposables)
    }
}
