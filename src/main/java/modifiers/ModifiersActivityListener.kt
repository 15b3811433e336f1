/*
 * Dims the Select button until every group is complete, and when Select is pressed saves the dish
 * and its options through the presenter, then closes the screen with RESULT_OK.
 */
package modifiers

import android.app.Activity
import android.widget.Toast
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.modifiers.EditModifiersActivity
import widgets.CounterButton

/** Listener of the modifier list and of the Select button, which saves the choice into the cart. */
class ModifiersActivityListener(private val activity: EditModifiersActivity) : CounterButton.Listener {

    /** Select stays usable only while every group has its required options. */
    fun onModifierChanged() {
        // Only the alpha changes, so the button stays clickable; onCounterClick checks
        // completeness again and shows a toast instead of saving.
        activity.findViewById<CounterButton>(R.id.cart_button).alpha = if (activity.modifiersListController.isComplete()) 1f else 0.5f
    }

    /**
     * delta is not used, so any click counts as Select; until the dish has loaded a click does
     * nothing.
     */
    override fun onCounterClick(delta: Int) {
        val menuItem = activity.selectedMenuItem ?: return
        val controller = activity.modifiersListController
        if (!controller.isComplete()) {
            Toast.makeText(activity, R.string.modifiers_incomplete, Toast.LENGTH_SHORT).show()
            return
        }
        // A null cart item id makes save add a new line instead of editing one.
        activity.presenter.save(activity.selectedCartItem?.id, menuItem, controller.selectedModifiers())
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
