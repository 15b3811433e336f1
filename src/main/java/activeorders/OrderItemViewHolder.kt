/*
 * Builds an active-order card in code as a horizontal row of two text rows, a wide label and a
 * narrow hide button. bind writes the order number and status, passes an ActiveOrder to the base
 * holder's bind, and rewires the hide button for the current item each time. The listener it
 * receives is shared by every card of one adapter.
 */
package activeorders

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import adapters.RowsAdapter
import callbacks.OwnerCallback
import com.telvavik.deliveryguru.data.api.models.ActiveOrder
import com.telvavik.deliveryguru.entity.UiOrder
import orders.ActiveOrderViewHolder
import renvetro.ClickDispatcher

/** An active-order card with a hide button (ClickDispatcher kind 14); [listener]'s owner is the ScreenSection. */
class OrderItemViewHolder(parent: ViewGroup, listener: OwnerCallback) :
    ActiveOrderViewHolder(LinearLayout(parent.context), listener) {
    /**
     * textRow uses parent only for its context; the row is added to this holder's own layout.
     */
    private val text = RowsAdapter.textRow(parent)
    private val hide = RowsAdapter.textRow(parent).apply { text = "\u00d7" }

    /**
     * These layout parameters replace the RecyclerView parameters textRow set. A zero width with
     * weight 1 makes the label fill the space the hide button leaves.
     */
    init {
        (itemView as LinearLayout).addView(text, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        (itemView as LinearLayout).addView(hide, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
    }

    fun bind(item: UiOrder) {
        val order = item.order
        // Falls back to the raw status when the order has no status label.
        text.text = "\u2116${order.number}  ${order.statusLabel ?: order.status}"
        bind(ActiveOrder(order.id, order.status))
        // Set on every bind, so a recycled holder reports its current item rather than an earlier
        // one.
        hide.setOnClickListener(ClickDispatcher(this, 14, item))
    }
}
