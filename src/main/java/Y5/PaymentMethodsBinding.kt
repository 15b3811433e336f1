/*
 * Resolves every view of the payment methods screen from an inflated activity_payment_methods
 * root. Each lookup happens once, in the constructor, and its non-null type makes construction
 * fail if an id is missing. The views fall into method buttons, their titles, the change and price
 * fields, and containers for card and SBP lists.
 */
package Y5

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.widget.PaymentMethodButton

/** Binding of activity_payment_methods. */
class PaymentMethodsBinding(val root: View) {
    /**
     * Every property below is non-null and resolved eagerly in declaration order.
     */
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val progressBar: View = root.findViewById(R.id.progress_bar)
    val nested: View = root.findViewById(R.id.nested)
    /**
     * Typed as ViewGroup, so it can take added children.
     */
    val other: ViewGroup = root.findViewById(R.id.other)
    val cash: PaymentMethodButton = root.findViewById(R.id.cash)
    val offlineCard: PaymentMethodButton = root.findViewById(R.id.offline_card)
    val onlineCard: PaymentMethodButton = root.findViewById(R.id.online_card)
    val sbp: PaymentMethodButton = root.findViewById(R.id.sbp)
    val googlePay: PaymentMethodButton = root.findViewById(R.id.google_pay)
    val cashTitle: View = root.findViewById(R.id.cash_title)
    val offlineCardTitle: View = root.findViewById(R.id.offline_card_title)
    val onlineCardTitle: View = root.findViewById(R.id.online_card_title)
    val sbpTitle: View = root.findViewById(R.id.sbp_title)
    val googlePayTitle: View = root.findViewById(R.id.google_pay_title)
    val googlePayDivider: View = root.findViewById(R.id.google_pay_divider)
    val changeForContainer: View = root.findViewById(R.id.change_for_container)
    val changeFor: ViewGroup = root.findViewById(R.id.change_for)
    /**
     * The card and SBP list containers are ViewGroups so rows can be added to them.
     */
    val cardsContainer: ViewGroup = root.findViewById(R.id.cards_container)
    val sbpListContainer: ViewGroup = root.findViewById(R.id.sbp_list_container)
    val lastPrice: TextView = root.findViewById(R.id.last_price)

    companion object {
        // Lets Java code call inflate on the class directly, without going through Companion.
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = PaymentMethodsBinding(inflater.inflate(R.layout.activity_payment_methods, null, false))
    }
}
