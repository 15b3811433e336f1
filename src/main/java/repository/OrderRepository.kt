/*
 * Wraps the orders API, turns responses into Order or UiOrder through ResponseHandler kinds, and
 * publishes the ids of cancelled or deleted orders to orderUpdates. load() fetches an order
 * synchronously and keeps it, and loadedOrder() hands it back only for the same id; repeatOrder
 * relies on that pair.
 */
package repository

import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.entity.UiOrder
import com.telvavik.deliveryguru.utils.AppPreferences
import editprofile.callbacks.ResponseHandler
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.subjects.PublishSubject
import network.Api
import network.ApiException

/** The user's orders; the last loaded order is kept for repeating it. */
class OrderRepository(val api: Api) {

    /**
     * Serialized so that completions on different threads emit one at a time; a subscriber gets
     * only the ids emitted after it subscribed.
     */
    private val updates = PublishSubject.create<Any>().toSerialized()

    /** The id of each order that was cancelled or deleted here, so lists can refresh. */
    val orderUpdates: Observable<Any> get() = updates

    /**
     * Volatile so that an order kept by load on a background thread is seen by loadedOrder on
     * another; e.g. after load(5), loadedOrder(5) returns it and loadedOrder(6) returns null.
     */
    @Volatile
    private var loaded: Order? = null

    /** The number of the user's orders, loaded anew on each subscription. */
    val observableTotalOrdersCount: Single<Int> get() = api.orders().map { ResponseHandler(22)(it) as Int }

    fun get(orderId: Long): Single<UiOrder> = api.getOrder(orderId).map { toUiOrder(ResponseHandler(23)(it) as Order) }

    /** The order with its brand's image, as lists show it. */
    fun toUiOrder(order: Order): UiOrder =
        UiOrder(order, AppPreferences.brandsStartup?.brands?.firstOrNull { it.id == order.brandId }?.bigImage)

    /** Loads the order (blocking) and keeps it for [loadedOrder]; a server error is thrown as the ApiException itself. */
    fun load(orderId: Long): Order {
        val response = try {
            api.getOrder(orderId).blockingGet()
        } catch (e: RuntimeException) {
            // blockingGet wraps checked exceptions such as ApiException.
            throw (e.cause as? ApiException) ?: e
        }
        // Only a successfully handled response replaces the kept order; a failure leaves the
        // earlier one in place.
        return (ResponseHandler(23)(response) as Order).also { loaded = it }
    }

    /** The order [load] kept, when it is the one asked for. */
    fun loadedOrder(orderId: Long): Order? = loaded?.takeIf { it.id == orderId }

    /** Fetches the order to repeat; the cart then rebuilds itself from [loadedOrder]. */
    fun repeatOrder(orderId: Long): Completable = Completable.fromAction { load(orderId) }

    /**
     * The id is emitted only when the server call completes, not on error.
     */
    fun cancelOrder(orderId: Long): Completable = api.cancelOrder(orderId).doOnComplete { updates.onNext(orderId) }

    fun deleteOrder(orderId: Long): Completable = api.deleteOrder(orderId).doOnComplete { updates.onNext(orderId) }

    /** Whether some order is not delivered yet; any error counts as none. */
    @Suppress("UNCHECKED_CAST")
    fun findUncompletedOrders(): Single<Boolean> = api.undeliveredOrders()
        .map { ResponseHandler(25)(it) as Boolean }
        .onErrorResumeNext { ResponseHandler(26)(it) as Single<Boolean> }
}
