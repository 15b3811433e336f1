/*
 * Ties one payment method to its button and optional panel; setSelected updates both, and with a
 * null target only the button changes.
 */
package r6

import android.view.View
import com.telvavik.deliveryguru.data.api.models.PaymentMethod
import com.telvavik.deliveryguru.ui.widget.PaymentMethodButton

/** A payment method's button and the panel (change amounts, cards, SBP bindings) shown while it is chosen. */
class MethodSelection(val view: MethodSelectionView, val method: PaymentMethod, val button: PaymentMethodButton, val target: View?) {
    fun setSelected(selected: Boolean) {
        button.setButtonSelected(selected)
        target?.visibility = if (selected) View.VISIBLE else View.GONE
    }
}
