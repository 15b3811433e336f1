/*
 * Bridges cart rows and the recommended strip to CartPresenter through the activity; the cart
 * adapter calls it for count changes and long taps.
 */
package cartscreen

import android.content.Intent
import cart.CartItem
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.ui.cart.CartActivity
import com.telvavik.deliveryguru.ui.cart.recommended.RecommendedView
import com.telvavik.deliveryguru.ui.modifiers.EditModifiersActivity
import model.Product

/** Row and recommended-strip actions of the cart; each changes the cart through the presenter. */
class RecommendedListener(val activity: CartActivity) {
    fun onCountChanged(item: CartItem, count: Int) = activity.presenter.changeCount(item, count)

    /**
     * The modifier screen gets the line alone, which it shows with its choices and saves into; a dish id
     * would replace the line with a blank choice. It answers request 83.
     */
    fun onEditModifiers(item: CartItem) = activity.presenter.editModifiers(item) {
        // Only the item id travels in the intent; editModifiers has already loaded the dish's
        // modifier groups.
        val intent = Intent(activity, EditModifiersActivity::class.java).putExtra(EditModifiersActivity.PARAM_CART_ITEM_ID, item.id)
        @Suppress("DEPRECATION")
        activity.startActivityForResult(intent, REQUEST_MODIFIERS)
    }

    /**
     * The group ids are null when the menu store does not know the dish. The presenter's
     * addProduct is the callback handed to addDish.
     */
    fun onAddRecommended(product: Product) = EditModifiersActivity.addDish(activity, product.id,
        App.instance.appComponent.menuRepositoryHolder.repository.findById(product.id)?.modifierGroupIds) { activity.presenter.addProduct(product) }

    fun loadRecommended(view: RecommendedView) = activity.presenter.loadRecommended(view)

    companion object {
        // Results come back to the activity's result callback under this request code, so the code
        // checked there must match.
        const val REQUEST_MODIFIERS = 83
    }
}
