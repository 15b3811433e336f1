/*
 * Handles clicks for four unrelated screens. Each mode casts the three captured values to the
 * types it expects and acts on them. Mode 0 asks for confirmation before removing an order and
 * closes swiped rows. Mode 1 removes an attached feedback photo, mode 2 opens the detail screen of
 * a cart item, and any other mode passes a picked date to a profile callback. The constructor
 * takes untyped values, so a mode paired with the wrong arguments fails with a ClassCastException
 * only when the view is clicked.
 */
package app.orders

import editprofile.callbacks.EditProfileValueListener
import actions.ConfirmActions as OrderDialogClickListener
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.DatePicker
import callbacks.OwnerCallback as OrderListener
import cart.CartItemRow
import cart.CartState
import cartmodel.CartItemModel
import app.notifications.DismissAction
import com.telvavik.deliveryguru.ui.about.FeedbackActivity
import com.telvavik.deliveryguru.ui.dish.CartItemDetailActivity
import com.telvavik.deliveryguru.ui.orders.OrdersActivity
import com.telvavik.deliveryguru.utils.ProductOpenSource as TrackSource
import com.telvavik.deliveryguru.utils.AnalyticsTracker as Tracker
import databinding.PhotoItemBinding
import dialogs.DialogBuilder
import dialogs.DialogManager
import holders.BirthdayPickerContent
import java.time.LocalDateTime
import pickers.PickerDialog
import swipemanager.ItemSwipeManager

// Shared click listener; mode picks the action and how the three captured values are read.
class OrderActionClickListener(
    val first: Any,
    val second: Any,
    val third: Any,
    val mode: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                // OrderViewHolder wires this mode with its listener, itself and the adapter's
                // shared swipe manager, in that order.
                val listener = first as OrderListener
                val holder = second as OrderViewHolder
                val manager = third as ItemSwipeManager
                val order = holder.item.order
                val activity = listener.activity as OrdersActivity

                // Nothing is deleted here. One button only dismisses the dialog, and the other
                // hands the order, the value 2 and the activity to OrderDialogClickListener, which
                // acts on the user's choice.
                DialogManager.show(
                    activity.dialogManager(),
                    DialogBuilder(activity).apply {
                        iconRes = 2131165421
                        title(2131886602)
                        message(2131886603)
                        addButton(2131886292, DismissAction(9))
                        addButton(2131886250, OrderDialogClickListener(order, 2, activity))
                    }.build()
                )
                // Rows are closed right after the dialog is shown, without waiting for the user's
                // answer.
                manager.closeAllExcept(holder.binding.swipeLayout)
                manager.closeAllItems()
            }

            1 -> {
                val activity = first as FeedbackActivity
                val uri = second as Uri
                val binding = third as PhotoItemBinding
                // The uri is removed from the view model and the photo view from the container, so
                // the two stay in step. The add button is then shown again.
                activity.viewModel().photoUris.remove(uri)
                activity.binding.photoContainer.removeView(binding.root)
                activity.binding.addPhotoButton.visibility = View.VISIBLE
                // The fade animation object belongs to the activity and is reused, so its duration
                // is set again before each start.
                activity.fadeInAnimation.duration = 400L
                activity.binding.addPhotoButton.startAnimation(activity.fadeInAnimation)
            }

            2 -> {
                val state = first as CartState
                val row = second as CartItemRow
                val position = third as CartItemModel
                // In edit mode a tap on the row does nothing. Outside it, only items with a
                // quantity above zero are tracked and opened.
                if (!state.editMode) {
                    val navigator = row.navigator
                    val item = position.item
                    val context = navigator.context
                    if (item.quantity > 0) {
                        Tracker.track(TrackSource.CART, position.trackingData)
                        // The detail screen receives only the item id, under the key
                        // PARAM_CART_ITEM_ID.
                        val intent = Intent(context, CartItemDetailActivity::class.java)
                            .putExtra("PARAM_CART_ITEM_ID", item.id)
                        context.startActivity(intent)
                    }
                }
            }

            else -> {
                val info = first as BirthdayPickerContent
                val callback = second as EditProfileValueListener
                val dialog = third as PickerDialog
                val picker = info.content as DatePicker
                // DatePicker months are zero-based and LocalDateTime months run 1 to 12, hence the
                // +1. For example, month 0 and day 15 give January 15 at 00:00.
                val value = LocalDateTime.of(picker.year, picker.month + 1, picker.dayOfMonth, 0, 0)
                // The callback receives the value before the dialog is dismissed.
                callback.invoke(value)
                dialog.dismiss()
            }
        }
    }
}
