/*
 * Gives typed access to the cart screen's views, each found once by id under an activity_cart root
 * as the binding is built. Every field is non-null, so each id must exist in the layout. Summary
 * searches only inside the summary view, so a matching id elsewhere on the screen cannot be picked
 * by mistake.
 */
package com.telvavik.deliveryguru.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.cart.orderbutton.CartOrderButton
import com.telvavik.deliveryguru.ui.cart.recommended.RecommendedView

class ActivityCartBinding(val root: View) {
    val summary = Summary(root.findViewById(R.id.summary))
    val recommendedView: RecommendedView = root.findViewById(R.id.recommended_view)
    val orderButton: CartOrderButton = root.findViewById(R.id.order_button)
    val cartList: RecyclerView = root.findViewById(R.id.cart_list)
    val promoContainer: View = root.findViewById(R.id.promo_container)
    val promoInput: EditText = root.findViewById(R.id.promo_input)
    val promoApplyButton: View = root.findViewById(R.id.promo_apply_button)
    val discountsContainer: LinearLayout = root.findViewById(R.id.discounts_container)
    val scrollView: NestedScrollView = root.findViewById(R.id.scroll_view)

    class Summary(val root: View) {
        val vatMessage: TextView = root.findViewById(R.id.vat_message)
        val oldPriceContainer: View = root.findViewById(R.id.old_price_container)
        val optimizedPriceLabel: TextView = root.findViewById(R.id.optimized_price_label)
        val bonusRow: View = root.findViewById(R.id.bonus_row)
        val vatLabel: TextView = root.findViewById(R.id.vat_label)
        val vatValue: TextView = root.findViewById(R.id.vat_value)
        val serviceFeeRow: View = root.findViewById(R.id.service_fee_row)
        val serviceFeeName: TextView = root.findViewById(R.id.service_fee_name)
        val serviceFeePrice: TextView = root.findViewById(R.id.service_fee_price)
        val serviceFeeInfo: ImageView = root.findViewById(R.id.service_fee_info)
    }

    companion object {
        /**
         * With a null parent and attach false, the root's layout_* attributes get no parent
         * params; whatever attaches root, such as setContentView, supplies them.
         */
        fun inflate(inflater: LayoutInflater) = ActivityCartBinding(inflater.inflate(R.layout.activity_cart, null, false))
    }
}
