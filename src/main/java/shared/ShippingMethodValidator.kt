/*
 * Wraps an injected activity so that it can start the address picker in pickup or delivery mode.
 * Both public switches go through one private launcher, and the dialog manager and context are
 * read from the activity on each access rather than stored.
 */
package shared

import android.content.Context
import base.BaseActivity
import com.telvavik.deliveryguru.ui.addresspicker.AddressPickerActivity
import javax.inject.Inject
import picker.PickerMode

/**
 * Offers the other shipping method when a region lacks the current one. Switching opens the picker in
 * that mode, because pickup needs a restaurant and delivery an address before the type can change.
 */
class ShippingMethodValidator @Inject constructor(private val activity: BaseActivity) {
    val dialogManager get() = activity.dialogManager
    val context: Context get() = activity

    fun switchToPickup() = open(PickerMode.PICKUP)

    fun switchToDelivery() = open(PickerMode.DELIVERY)

    private fun open(mode: PickerMode) = context.startActivity(AddressPickerActivity.newIntent(context, mode))
}
