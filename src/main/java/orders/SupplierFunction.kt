/*
 * Inside a flatMap, replaces any incoming value with the order items from OrderItemsSupplier.
 */
package orders

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

/** Kind 4: ignores the value it gets and continues with the supplier's result. */
class SupplierFunction(private val kind: Int, private val supplier: OrderItemsSupplier) : Function<Any, SingleSource<Any>> {
    /**
     * fromSupplier defers get until subscription, so the items are read when this step runs.
     */
    override fun apply(t: Any): SingleSource<Any> = Single.fromSupplier(supplier)
}
