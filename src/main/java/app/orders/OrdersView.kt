/*
 * Screen calls for an orders list: progress, a loaded list result and errors.
 */
package app.orders

import base.MvpView
import network.ListResult

interface OrdersView : MvpView {
    fun showProgress()
    fun hideProgress()
    fun showOrders(result: ListResult)
    fun showOrdersError(e: Throwable)
    fun showError(e: Throwable)
}
