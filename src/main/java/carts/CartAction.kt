/*
 * An RxJava Action that asks the cart manager to persist the cart each time it runs.
 */
package carts

import cart.CartManager
import io.reactivex.rxjava3.functions.Action

/** Kind 0: saves the cart once it has been rebuilt. */
class CartAction(private val cartManager: CartManager, private val kind: Int) : Action {
    override fun run() = cartManager.persist()
}
