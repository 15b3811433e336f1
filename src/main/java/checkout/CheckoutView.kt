/*
 * Declares what a checkout screen must do under the MvpView contract: draw the cart and the order,
 * price and bonus summaries for a region, show confirm, error and hint dialogs, and receive the
 * results of order creation, region changes and cart validation.
 */
package checkout

import base.MvpView
import bonus.BonusSummary
import cart.Cart
import cart.OrderSummary
import com.telvavik.deliveryguru.data.api.models.CartValidationResponse
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.data.api.models.Region

interface CheckoutView : MvpView {
    fun launchActivity()
    fun openSuccessScreen(order: Order, deliveryTime: Long)
    /**
     * Unlike openSuccessScreen, deliveryTime may be null here.
     */
    fun onOrderCreated(order: Order, deliveryTime: Long?)
    fun showPriceSummary(summary: BonusSummary)
    fun showBonusBalance(summary: BonusSummary)
    fun showCart(cart: Cart, region: Region)
    fun showOrderSummary(summary: OrderSummary, region: Region)
    fun showToolbarHint()
    fun showConfirmDialog(isPickup: Boolean)
    fun showErrorDialog()
    fun onRegionChanged(region: Region)
    fun onCartInvalid(response: CartValidationResponse)
    fun handleOrderError(e: Throwable)
    fun onValidationError(e: Throwable)
    fun onError(e: Throwable)
}
