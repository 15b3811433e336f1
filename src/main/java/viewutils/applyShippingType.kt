/*
 * Marks one of two buttons as selected according to the shipping type and dims the unselected one
 * to 0.6 opacity. A type that matches neither button leaves both unselected and dimmed.
 */
package viewutils

import android.view.View
import com.telvavik.deliveryguru.entity.ShippingType

/** Styles this delivery button and [pickupButton] as a toggle pair: the one for [type] is selected. */
fun View.applyShippingType(pickupButton: View, type: ShippingType) {
    isSelected = type == ShippingType.DELIVERY
    pickupButton.isSelected = type == ShippingType.PICKUP
    alpha = if (isSelected) 1f else 0.6f
    pickupButton.alpha = if (pickupButton.isSelected) 1f else 0.6f
}
