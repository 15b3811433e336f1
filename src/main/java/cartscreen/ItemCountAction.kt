/*
 * Runs a dialog button's effect on the cart activity by kind: an address picker for pickup or
 * delivery, removing the queued line, closing, revalidating, opening checkout or clearing the
 * promo input. Unlisted kinds do nothing.
 */
package cartscreen

import com.telvavik.deliveryguru.ui.addresspicker.AddressPickerActivity
import com.telvavik.deliveryguru.ui.cart.CartActivity
import picker.PickerMode

// Dialog buttons of the cart screen. Kinds 0 (promo OK), 3 (cancel) and 9 (warning dismissed) only close the dialog.
class ItemCountAction(private val activity: CartActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            1 -> activity.startActivity(AddressPickerActivity.newIntent(activity, PickerMode.PICKUP))
            2 -> activity.startActivity(AddressPickerActivity.newIntent(activity, PickerMode.DELIVERY))
            4 -> activity.presenter.removeItems()
            5 -> activity.finish()
            // Both kinds retry the region and price load.
            6, 7 -> activity.presenter.getValidationResult()
            8 -> activity.openCheckout()
            10 -> activity.clearPromoInput()
        }
    }
}
