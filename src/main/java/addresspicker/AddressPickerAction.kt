/*
 * Turns a chosen item into a presenter call on the picker screen, with the call selected by kind.
 */
package addresspicker

import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.ui.addresspicker.AddressPickerActivity

/** Picker actions run with a chosen item; kind 1: a region was picked from the region sheet. */
class AddressPickerAction(private val activity: AddressPickerActivity, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        when (kind) {
            // The item must be a Region.
            1 -> activity.presenter.selectRegion(item as Region)
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
