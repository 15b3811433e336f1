/*
 * Blocks the calling thread until the repository has loaded the order, and returns that Order as
 * the call's result.
 */
package repeatorder

import java.util.concurrent.Callable
import repository.OrderRepository

/** Kind 2: loads the order to repeat (blocking); the repository keeps it for the next steps. */
class OrderCallable(private val repository: OrderRepository, private val orderId: Long, private val kind: Int) : Callable<Any> {
    override fun call(): Any = repository.load(orderId)
}
