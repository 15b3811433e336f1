/*
 * Drives either a notifications list or a saved cards list, depending on the kind given at
 * construction. onCreateViewHolder picks the holder class by kind, and onBindViewHolder picks the
 * binding by holder class. Notifications get a date line, title, text, unread badge, icon and
 * click dispatcher here, while card rows delegate to their holder's bind.
 */
package adapters

import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.notifications.NotificationViewHolder
import callbacks.OwnerCallback
import cardlist.CardItem
import cards.CardViewHolder
import com.bumptech.glide.Glide
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.Notification
import java.text.SimpleDateFormat
import org.joda.time.DateTime
import renvetro.ClickDispatcher

/** One list adapter for two screens: kind 0 notifications, kind 1 (default) saved cards. */
class CardsAdapter(val listener: OwnerCallback, val kind: Int = 1) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Always an ArrayList copy, so a screen may change it in place and then call [refresh]. */
    var items: List<Any?> = ArrayList()
        set(value) {
            // Copies the incoming list, so later changes to the caller's list are not seen until
            // items is set again.
            field = ArrayList(value)
        }

    /**
     * Rebinds every row, with no item animations.
     */
    fun refresh() = notifyDataSetChanged()

    override fun getItemCount() = items.size

    /**
     * Any kind other than 0 creates card holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (kind == 0) NotificationViewHolder(parent, listener) else CardViewHolder(parent, listener)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Every holder that is not a notification holder is treated as a card holder, and its item
        // must be a CardItem.
        if (holder !is NotificationViewHolder) return (holder as CardViewHolder).bind(item as CardItem)
        val notification = item as Notification
        val binding = holder.binding
        // The server's ISO time reads like the orders list's dates: the year is left out for today's.
        val millis = DateTime.parse(notification.date).millis
        // Both sides are compared as local dates in the device's zone. Month names follow the
        // default locale.
        binding.dateView.text = SimpleDateFormat(if (DateTime(millis).toLocalDate() == DateTime().toLocalDate()) "dd MMMM, HH:mm" else "dd MMMM yyyy, HH:mm").format(millis)
        binding.titleView.text = notification.title
        binding.messageView.text = notification.text
        // The badge shows only for unread notifications.
        binding.badgeView.isVisible = notification.unread
        // The placeholder shows until the image loads, or if it does not load.
        Glide.with(binding.iconView).load(notification.image).placeholder(R.drawable.placeholder).into(binding.iconView)
        // A new dispatcher on each bind ties the click to this position's notification.
        holder.itemView.setOnClickListener(ClickDispatcher(holder, 13, notification))
    }
}
