/*
 * Shows orders through ListAdapter, which diffs each submitted list against the previous one. Each
 * card binds its brand, number, date and thumbnails, and every tap passes the order id to
 * listener.
 */
package app.orders.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.telvavik.deliveryguru.entity.UiOrder

/** The order cards of the rating prompt; a card or its thumbnails open the order's rating. */
class OrdersAdapter(
    private val showBrand: Boolean,
    private val isTablet: Boolean,
    private val listener: (Long) -> Unit
) : ListAdapter<UiOrder, OrderViewHolder>(object : DiffUtil.ItemCallback<UiOrder>() {
    /**
     * Rows match by order id, so a changed order updates in place instead of being removed and
     * added again.
     */
    override fun areItemsTheSame(old: UiOrder, new: UiOrder) = old.order.id == new.order.id
    /**
     * Contents compare with UiOrder's equals.
     */
    override fun areContentsTheSame(old: UiOrder, new: UiOrder) = old == new
}) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OrderViewHolder(parent, true, isTablet, listener)

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        val order = getItem(position).order
        // One closure is shared by the card and its thumbnails, so both open the same order.
        val open = { listener(order.id) }
        with(holder.binding) {
            brand.visibility = if (showBrand) View.VISIBLE else View.GONE
            brand.text = order.brandName
            number.text = "\u2116 ${order.number}"
            date.text = OrderViewHolder.dateFormat.format(order.createdAt())
            OrderThumbnails.bindItems(thumbnails, order, open)
            root.setOnClickListener { open() }
        }
    }
}
