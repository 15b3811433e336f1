/*
 * Shows one active order in a list and sends a tap on it through ClickDispatcher with the bound
 * order.
 */
package orders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import callbacks.OwnerCallback
import com.telvavik.deliveryguru.data.api.models.ActiveOrder
import renvetro.ClickDispatcher

/** An active-order card; a tap opens the order (ClickDispatcher kind 9, [listener]'s owner is a ContextHolder). */
open class ActiveOrderViewHolder(itemView: View, val listener: OwnerCallback) : RecyclerView.ViewHolder(itemView) {
    /**
     * A new click listener is set on every bind, so a recycled card opens the order it currently
     * shows.
     */
    fun bind(order: ActiveOrder) = itemView.setOnClickListener(ClickDispatcher(this, 9, order))
}
