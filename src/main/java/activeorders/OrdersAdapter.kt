/*
 * Holds the active-order cards of one section and hands them a single shared listener.
 */
package activeorders

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import callbacks.OwnerCallback
import com.telvavik.deliveryguru.entity.UiOrder

/** The active-order cards of a ScreenSection. */
class OrdersAdapter(section: ScreenSection) : RecyclerView.Adapter<OrderItemViewHolder>() {
    /**
     * Created once with kind 14 and the section, so every holder shares it.
     */
    private val listener = OwnerCallback(14, section)
    /**
     * Replaced whole by the section; it does not notify by itself.
     */
    var items: List<UiOrder> = emptyList()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OrderItemViewHolder(parent, listener)

    /**
     * Position indexes items directly, so items must not change without a notify call.
     */
    override fun onBindViewHolder(holder: OrderItemViewHolder, position: Int) = holder.bind(items[position])
}
