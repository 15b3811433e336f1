/*
 * Binds each UiOrder in orders to a swipeable order row. It shows creation time, number, delivery
 * and payment type, discount, price and a styled status. getItemCount and onBindViewHolder read
 * orders as it is at each call, and nothing in this class changes the list. Every holder receives
 * the same listener and the same ItemSwipeManager. Each bind registers the row with that manager,
 * which lets the remove action close all rows.
 */
package app.orders

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import callbacks.OwnerCallback as OrderListener
import com.bumptech.glide.Glide
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.entity.UiOrder
import androidx.core.content.ContextCompat as ColorCompat
import org.joda.time.DateTime as DateTimeValue
import formatting.PriceFormatter
import java.text.SimpleDateFormat
import swipeadapters.SwipeRecyclerAdapter
import swipemanager.ItemSwipeManager
import androidx.core.widget.TextViewCompat as TextStyles

class OrdersAdapter(
    val hideBrandImage: Boolean,
    val listener: OrderListener
) : SwipeRecyclerAdapter() {

    val orders = ArrayList<UiOrder>()
    /**
     * A single swipe manager is shared by all holders, which lets the remove action close every
     * row.
     */
    val itemRecyclerManager = ItemSwipeManager(this)

    override fun getItemCount(): Int = orders.size

    /**
     * Every visible property is set on each bind, including visibility in both branches, so a
     * recycled row never keeps values from a previous order.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val orderHolder = holder as OrderViewHolder
        val item = orders[position]
        val itemView = orderHolder.itemView
        val itemBinding = orderHolder.binding

        orderHolder.item = item
        val order = item.order
        if (!orderHolder.hideBrandImage) {
            // The same drawable serves as placeholder and error image.
            Glide.with(itemBinding.root.context).load(item.brandImage)
                .placeholder(2131165567).error(2131165567).into(itemBinding.brandImage)
        }

        val createdAtView = itemBinding.createdAt
        val discountView = itemBinding.discount
        val numberView = itemBinding.number
        val statusView = itemBinding.status

        val resources: android.content.res.Resources = itemView.resources

        val createdAt = order.createdAt()
        val created = DateTimeValue(createdAt)
        // Both dates are compared as local dates in the default time zone. An order from today at
        // 09:05 is shown as "dd MMMM, HH:mm", and one from yesterday also includes the year.
        val now = DateTimeValue()
        // The year is left out for orders placed today.
        val formattedDate: String = if (
            created.toLocalDate() == now.toLocalDate()
        ) {
            // A new SimpleDateFormat is made on each bind, using the default locale for month
            // names.
            SimpleDateFormat(
                "dd MMMM, HH:mm"
            ).format(createdAt)
        } else {
            SimpleDateFormat(
                "dd MMMM yyyy, HH:mm"
            ).format(createdAt)
        }

        // The formatted date is placed into a string resource that takes one argument.
        createdAtView.text = resources.getString(2131886604, formattedDate)

        val color = ColorCompat.getColor(
            itemView.context,
            2131034210
        )
        numberView.setTextColor(color)
        // The number is prefixed with the numero sign, so order 1234 shows as "№ 1234".
        numberView.text = "\u2116 ${order.number}"

        itemBinding.deliveryType.setText(
            when (order.shippingMethod?.type) {
                // A missing shipping method is shown the same way as delivery.
                ShippingType.DELIVERY, null -> 2131886276
                ShippingType.PICKUP -> 2131886638
            }
        )

        itemBinding.paymentType.text = order.paymentMethod?.name
        // The discount view is hidden when the order has no discount name.
        discountView.visibility = if (order.firstDiscountName != null) View.VISIBLE else View.GONE
        discountView.text = order.firstDiscountName
        itemBinding.price.text = PriceFormatter.formatPrice(itemView.context, order.totalPrice)
        statusView.text = order.statusLabel

        // The status view is hidden when the label is null or empty.
        statusView.visibility = if (order.statusLabel.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Delivered and cancelled orders share one background and text style, and all other orders
        // share the other pair.
        if (order.isDelivered() || order.isCancelled()) {
            statusView.setBackgroundResource(2131165662)
            TextStyles.setTextAppearance(
                statusView,
                2131952152
            )
        } else {
            statusView.setBackgroundResource(2131165663)
            TextStyles.setTextAppearance(
                statusView,
                2131952150
            )
        }

        // Runs on every bind with the current position, so the shared manager always has the row
        // that now shows that position.
        itemRecyclerManager.bindView(itemView, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OrderViewHolder(hideBrandImage, parent, listener, itemRecyclerManager)
    }
}
