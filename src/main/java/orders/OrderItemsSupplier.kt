/*
 * Supplies the items of an order that is already loaded into the repository.
 */
package orders

import io.reactivex.rxjava3.functions.Supplier
import repository.OrderRepository

/** Kind 0: the items of the order loaded last. */
class OrderItemsSupplier(private val repository: OrderRepository, private val orderId: Long, private val kind: Int) : Supplier<Any> {
    /**
     * An order that is not loaded throws IllegalStateException, which Single.fromSupplier turns
     * into an error.
     */
    override fun get(): Any = repository.loadedOrder(orderId)?.items ?: throw IllegalStateException("Order $orderId is not loaded")
}
