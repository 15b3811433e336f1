/*
 * Keeps a bottom-sheet restaurant card's sheet state, its own State and its visibility flag in
 * step, and turns an order placed from it into a pickup choice in the stored order details.
 */
package picker

import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.telvavik.deliveryguru.entity.OrderDetails
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.utils.AppPreferences
import databinding.ActivityAddressPickerBinding

/** The picker's restaurant card (a bottom sheet); ordering from it stores the pickup point, then [onDone]. */
class RestaurantCard(val binding: ActivityAddressPickerBinding, private val onDone: () -> Unit) {
    enum class State { SHOWN, COLLAPSED, HIDDEN }

    val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(binding.restaurantCardLayout.root)

    /**
     * Set by hide and collapse, alongside the sheet behavior's own state.
     */
    var state = State.HIDDEN

    /**
     * Setting this also shows or hides the card's root view, so the flag and the layout cannot
     * drift apart.
     */
    var visible = false
        set(value) {
            field = value
            binding.restaurantCardLayout.root.isVisible = value
        }

    val pickupPoint = OrderDetails.PickupPoint()

    init {
        // hide below sets STATE_HIDDEN, which the behavior accepts only on a hideable sheet.
        behavior.isHideable = true
        hide()
    }

    fun hide() {
        state = State.HIDDEN
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        visible = false
        binding.btnNext.isVisible = false
    }

    fun collapse() {
        state = State.COLLAPSED
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Records pickup from pickupPoint and marks the address as chosen, saving through
     * AppPreferences before onDone runs.
     */
    fun onOrderClick() {
        val details = AppPreferences.orderDetails
        details.shippingType = ShippingType.PICKUP
        details.pickupPoint = pickupPoint
        AppPreferences.orderDetails = details
        AppPreferences.addressSelected = true
        onDone()
    }
}
