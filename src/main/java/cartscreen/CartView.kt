/*
 * Screen callbacks that CartPresenter drives. Every call goes through the nullable view, so none
 * happen while it is null. handleError receives the failures of the presenter's Rx chains.
 */
package cartscreen

import base.MvpView
import cart.Cart
import com.telvavik.deliveryguru.data.api.models.CartValidationResponse
import com.telvavik.deliveryguru.data.api.models.Region
import java.util.ArrayList

interface CartView : MvpView {
    fun showErrorDialog(message: String)
    fun showItemCountDialog(count: Int)
    fun renderCart(cart: Cart, region: Region)
    fun showAppliedDiscounts(appliedDiscounts: ArrayList<DiscountItem>)
    fun showPromoResult(promoCode: String, success: Boolean)
    fun setRegion(region: Region)
    fun showMinOrderHint()
    fun onValidationResult(response: CartValidationResponse)
    fun handleError(throwable: Throwable)
    fun clearPromoInput()
}
