/*
 * The calls an order presenter makes on the screen: loading, showing the order with its region,
 * profile and order count, loading and other errors, unavailable items, and the repeat-order
 * progress and result.
 */
package app.order

import base.MvpView
import com.telvavik.deliveryguru.data.api.models.Profile
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.entity.UiOrder

/** The order screen as OrderPresenter drives it. */
interface OrderView : MvpView {
    /** Shows the loading state of the screen (the name is the caller's). */
    fun hideLoading()
    fun showOrder(order: UiOrder, region: Region, profile: Profile, ordersQuantity: Int)
    fun showLoadingError(e: Throwable)
    fun handleError(e: Throwable)
    fun showItemsUnavailable(blocked: Boolean)
    fun showRepeatProgress()
    fun hideRepeatProgress()
    fun onOrderRepeated()
    /** The order was cancelled or deleted on the server; a deleted one closes the screen. */
    fun onOrderChanged(deleted: Boolean)
}
