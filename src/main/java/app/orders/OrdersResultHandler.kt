/*
 * Turns a stream result or error into OrdersView calls. Modes 0 and 1 serve loadOrders and reset
 * the presenter state to 0. Mode 2 serves deleteOrder, and any other mode serves the orderUpdates
 * stream.
 */
package app.orders

import logging.Logger
import network.ListResult as ResultState

// Routes a stream result or error to the orders view; mode picks the handling.
class OrdersResultHandler(
    val presenter: OrdersPresenter,
    val mode: Int,
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                val result = p1 as ResultState
                // State is reset before the orders are shown, while mode 1 shows the error first.
                presenter.setState(0)
                (presenter.view as OrdersView).showOrders(result)
            }

            1 -> {
                val e = p1 as Throwable
                Logger.error(e)
                (presenter.view as OrdersView).showOrdersError(e)
                presenter.setState(0)
            }

            2 -> {
                val e = p1 as Throwable
                Logger.error(e)
                (presenter.view as OrdersView).hideProgress()
                (presenter.view as OrdersView).showError(e)
            }

            else -> {
                val orders = p1 as List<*>
                (presenter.view as OrdersView).showOrders(ResultState(orders, null))
            }
        }
    }
}
