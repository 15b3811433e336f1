/*
 * Shows one menu dish as a row, in a view inflated from item_menu_item. bind fills in the
 * product's name and its price, formatted for the row's context, and hands the click to
 * ClickDispatcher.
 */
package menu

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callbacks.OwnerCallback
import com.telvavik.deliveryguru.R
import formatting.PriceFormatter
import renvetro.ClickDispatcher

/** A dish row of the main menu; a tap opens the dish through ClickDispatcher kind 8. */
class MenuItemViewHolder(parent: ViewGroup, val listener: OwnerCallback) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_menu_item, parent, false)
) {
    private val name: TextView = itemView.findViewById(R.id.name)
    private val price: TextView = itemView.findViewById(R.id.price)

    fun bind(entry: MenuItemEntry) {
        name.text = entry.product.name
        price.text = PriceFormatter.format(itemView.context, entry.product.price)
        // The listener is replaced on every bind, so a recycled row reports the entry it shows
        // now, not one it showed earlier.
        itemView.setOnClickListener(ClickDispatcher(this, 8, entry))
    }
}
