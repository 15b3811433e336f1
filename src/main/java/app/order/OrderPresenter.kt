/*
 * Loads one order with its region, profile and total order count for OrderView, and runs cancel
 * and delete requests for it. Each request runs on the worker scheduler, reports on the main
 * thread and is added to the presenter's disposables. Errors go through OrderCallback, kind 2 for
 * loading and kind 1 for changes. Repeating is handed to OrderClickListener, so the view must be
 * an OrderActivity.
 */
package app.order

import base.BasePresenter
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.ui.order.OrderActivity
import com.telvavik.deliveryguru.utils.AnalyticsTracker
import com.telvavik.deliveryguru.utils.AppSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.addTo
import menu.MenuRepository
import repository.ActiveOrdersRepository
import repository.BrandsRepository
import repository.OrderRepository
import repository.ProfileRepository
import repository.RegionRepository

class OrderPresenter(
    val appSchedulers: AppSchedulers,
    val menuRepository: MenuRepository,
    val orderRepository: OrderRepository,
    val regionRepository: RegionRepository,
    val activeOrdersRepository: ActiveOrdersRepository,
    val profileRepository: ProfileRepository,
    val brandsRepository: BrandsRepository
) : BasePresenter<OrderView>() {

    fun loadOrder(orderId: Long, fromActiveOrders: Boolean) {
        // The stored lambda reruns this load with the same order id and flag.
        setRetryAction { loadOrder(orderId, fromActiveOrders) }

        view!!.hideLoading()

        // zip emits one OrderData only after all four sources succeed. The first failure alone
        // reaches OrderCallback, which logs it, sets state 0 and shows the loading error.
        Single
                .zip(
                        orderRepository.get(orderId),
                        regionRepository.get(),
                        profileRepository.get(),
                        orderRepository.observableTotalOrdersCount,
                        ::OrderData
                )
                .subscribeOn(appSchedulers.worker)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { data -> view!!.showOrder(data.order, data.region, data.profile, data.totalOrdersCount) },
                        { error -> OrderCallback(this, 2)(error) }
                )
                .addTo(disposables)
    }

    /** Same brand: the menu is checked and the cart opens; another brand goes through the brands screen. */
    fun repeatOrder(order: Order) = OrderClickListener(view as OrderActivity, order, 0).onClick(null)

    /** The server checks the cancel window; a cancelled order is shown again with its new status. */
    fun cancelOrder(order: Order, ordersQuantity: Int, region: Region) {
        AnalyticsTracker.logEvent("cancel order", mapOf("OrdersQuantity" to ordersQuantity, "OrderNumber" to order.number, "Region" to region.name))
        // Passing false tells the view that the order was cancelled rather than deleted.
        change(orderRepository.cancelOrder(order.id), false)
    }

    /** The toolbar action: the order is deleted from the history (the same action as the list's swipe). */
    fun deleteOrder(order: Order) = change(orderRepository.deleteOrder(order.id), true)

    /**
     * Cancel and delete both use this. Repeat progress is shown first, and success calls
     * onOrderChanged only while a view is attached. A failure hides the progress and hands the
     * error to the view.
     */
    private fun change(call: io.reactivex.rxjava3.core.Completable, deleted: Boolean) {
        view!!.showRepeatProgress()
        call
                .subscribeOn(appSchedulers.worker)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view?.onOrderChanged(deleted) }, { error -> OrderCallback(this, 1)(error) })
                .addTo(disposables)
    }
}
