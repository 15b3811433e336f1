/*
 * Bundles, for a cart order button, Provider handles to the schedulers, cart manager and cart
 * items provider, each obtained by calling get.
 */
package di

import app.callbacks.CartItemsProvider
import cart.CartManager
import com.telvavik.deliveryguru.utils.AppSchedulers
import javax.inject.Provider

/** What a cart order button pulls from its component. */
interface CartComponent {
    val cartModule: CartModule

    class CartModule(
        val schedulers: Provider<AppSchedulers>,
        val cartManager: Provider<CartManager>,
        val cartItemsProvider: Provider<CartItemsProvider>,
    )
}
