/*
 * Binding for one order row on the checkout screen: inflate() passes parent and attach straight to
 * LayoutInflater, and the constructor resolves six views from the root it receives.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telvavik.deliveryguru.R

class ItemCheckoutOrderLayoutBinding(val root: View) {
    val nameHolder: View = root.findViewById(R.id.name_holder)
    val nameView: TextView = root.findViewById(R.id.name_view)
    val priceView: TextView = root.findViewById(R.id.price_view)
    val pricesHolder: TextView = root.findViewById(R.id.prices_holder)
    val invisibleView: TextView = root.findViewById(R.id.invisible_view)
    val timeView: TextView = root.findViewById(R.id.time_view)

    companion object {
        // With attach true, LayoutInflater returns the parent rather than the new row, so root
        // becomes the parent and the lookups search it instead.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemCheckoutOrderLayoutBinding(inflater.inflate(R.layout.item_checkout_order_layout, parent, attach))
    }
}
