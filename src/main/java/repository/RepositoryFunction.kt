/*
 * Each kind is one step, and kind 0 chains the others: it ignores its input, fetches the orders
 * again and applies kind 1, then kind 7.
 */
package repository

import com.bumptech.glide.AppHelpers
import com.telvavik.deliveryguru.data.api.models.Order
import network.ListResult

/**
 * The steps that turn the orders call into the list the orders screen shows: 1 newest first,
 * 7 with brand images, 8 as a list result; 0 reads the list again after an order changed.
 */
class RepositoryFunction(val repository: OrderRepository, val kind: Int) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> AppHelpers.withApiErrors(repository.api.orders()).map { RepositoryFunction(repository, 7)(RepositoryFunction(repository, 1)(it)) as List<*> }
        1 -> (value as List<Order>).sortedByDescending { it.createdAt() }
        7 -> (value as List<Order>).map(repository::toUiOrder)
        // The ListResult's second argument is always null here.
        8 -> ListResult(value as List<*>, null)
        else -> throw IllegalStateException("No repository function of kind $kind")
    }
}
