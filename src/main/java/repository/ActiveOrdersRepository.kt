package repository

import io.reactivex.rxjava3.core.Completable
import network.Api

/** The active orders shown on the main screen. */
class ActiveOrdersRepository(private val api: Api) {
    /** Hides the order from the main screen's active orders. */
    fun hideOrder(orderId: Long): Completable = api.hideOrder(orderId)
}
