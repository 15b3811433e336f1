/*
 * Maps an order response to a Single of its order, which fails with IllegalStateException when the
 * order's id differs from orderId.
 */
package repository

import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.data.api.models.OrderResponse
import io.reactivex.rxjava3.core.Single

/** Kind 1: the order of an order response; it must be the one asked for. */
class OrderMapper(val repository: OrderRepository, val orderId: Long, val kind: Int) : (Any?) -> Any? {
    /**
     * Any kind other than 1 throws at once rather than returning an error Single.
     */
    override fun invoke(response: Any?): Single<Order> = when (kind) {
        1 -> (response as OrderResponse).order.let {
            if (it.id == orderId) Single.just(it) else Single.error(IllegalStateException("Order ${it.id} instead of $orderId"))
        }
        else -> throw IllegalStateException("No order mapper of kind $kind")
    }
}
