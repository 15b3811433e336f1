/*
 * Runs one of three confirm callbacks, selected by kind, with two untyped arguments that are cast
 * only when it runs.
 */
package actions

import cardlist.CardItem
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.ui.cards.CardsActivity
import com.telvavik.deliveryguru.ui.editprofile.EditProfileActivity
import com.telvavik.deliveryguru.ui.orders.OrdersActivity

/** Confirm buttons of three dialogs: 0 log out, 2 delete an order, 8 remove a saved card. */
class ConfirmActions(val first: Any, val kind: Int, val second: Any) : () -> Unit {
    override fun invoke() {
        // The argument roles differ by kind: kinds 0 and 2 take the screen as second, while kind 8
        // takes it as first. A wrong type fails with a cast error only when the button is pressed.
        when (kind) {
            0 -> (second as EditProfileActivity).getPresenter().logout()
            2 -> (second as OrdersActivity).presenter.deleteOrder(first as Order)
            8 -> (first as CardsActivity).presenter.removeBinding(second as CardItem)
            else -> throw IllegalStateException("No confirm action of kind $kind")
        }
    }
}
