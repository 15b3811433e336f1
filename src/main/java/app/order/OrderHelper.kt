/*
 * Builds the Intent that opens OrderActivity for one order, with its two navigation extras.
 */
package app.order

import android.content.Context
import android.content.Intent
import com.telvavik.deliveryguru.ui.order.OrderActivity

class OrderHelper {

    companion object {
        // bits 4 and 8 of flags mark the two boolean arguments as left at their defaults
        @JvmStatic
        fun orderIntent(
            context: Context,
            orderId: Long,
            fromBrandsList: Boolean,
            flags: Int
        ): Intent {
            // While bit 4 is clear this extra is always true, so flags 0 gives true and flags 4
            // gives false.
            val navigateFromActiveOrders = (flags and 4) == 0
            // Flags 8 forces false; otherwise fromBrandsList passes through unchanged.
            val navigateFromBrandsList = if ((flags and 8) != 0) false else fromBrandsList
            return Intent(context, OrderActivity::class.java)
                .putExtra("PARAM_ORDER_ID", orderId)
                .putExtra("PARAM_FROM_ACTIVE_ORDERS", navigateFromActiveOrders)
                .putExtra("PARAM_FROM_BRANDS_LIST", navigateFromBrandsList)
        }
    }
}
