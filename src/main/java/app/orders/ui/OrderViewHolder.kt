/*
 * Holds one order card inflated from item_new_order and exposes its binding so the adapter can
 * fill it in. On tablets the constructor raises the card and adds vertical margins, and the
 * companion object holds one date format shared by all holders.
 */
package app.orders.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.databinding.ItemNewOrderBinding
import dimens.dp
import dimens.dpF as dpFloat
import java.text.SimpleDateFormat
import listeners.OrderListener

class OrderViewHolder(
    parentView: ViewGroup,
    private val clickable: Boolean,
    isTablet: Boolean,
    private val listener: OrderListener
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parentView.context).inflate(
        R.layout.item_new_order,
        parentView,
        false
    )
) {

    val binding = ItemNewOrderBinding.bind(itemView)

    /**
     * On tablets the card gets 4dp elevation, a 24dp top margin and a 6dp bottom margin.
     */
    init {
        if (isTablet) {
            binding.root.elevation = 4.dpFloat
            binding.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = 24.dp
                bottomMargin = 6.dp
            }
        }
    }

    companion object {
        /**
         * Uses the default locale, producing text such as "5 March 14:30".
         */
        val dateFormat = SimpleDateFormat("d MMMM HH:mm")
    }
}
