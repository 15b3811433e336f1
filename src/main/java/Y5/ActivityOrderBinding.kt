/*
 * Looks up, once, every view the order screen fills, taking each from an inflated activity_order
 * root. All lookups run eagerly in the constructor, in declaration order, so a missing non-null
 * view fails at construction rather than when it is first used. Block and Summary group the
 * lookups of nested layouts, and each searches only inside its own root view. Use inflate to
 * create the layout, or pass an existing root to the constructor.
 */
package Y5

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.widget.OrderStepView

/** Binding of activity_order. */
class ActivityOrderBinding(val root: View) {
    /** An info block whose three children the screen fills (or a plain view: children null). */
    class Block(val rootView: View) {
        /**
         * These are nullable, so a Block can wrap a view that lacks these children.
         */
        val firstChild: View? = rootView.findViewById(R.id.first_child)
        val secondChild: View? = rootView.findViewById(R.id.second_child)
        val thirdChild: View? = rootView.findViewById(R.id.third_child)
    }

    /**
     * Resolves the price breakdown views inside the summary view only. Each property is non-null,
     * so construction throws if an id is absent there.
     */
    class Summary(v: View) {
        val vatMessage: TextView = v.findViewById(R.id.vat_message)
        val itemsPriceLabel: TextView = v.findViewById(R.id.items_price_label)
        val itemsPrice: TextView = v.findViewById(R.id.items_price)
        val discountName: TextView = v.findViewById(R.id.discount_name)
        val discountValue: TextView = v.findViewById(R.id.discount_value)
        val deliveryPriceLabel: View = v.findViewById(R.id.delivery_price_label)
        val deliveryPrice: TextView = v.findViewById(R.id.delivery_price)
        val serviceFeeLayout: View = v.findViewById(R.id.service_fee_layout)
        val serviceFeeName: TextView = v.findViewById(R.id.service_fee_name)
        val serviceFee: TextView = v.findViewById(R.id.service_fee)
        val serviceFeeInfo: View = v.findViewById(R.id.service_fee_info)
        val bonusUsedLabel: View = v.findViewById(R.id.bonus_used_label)
        val bonusUsed: TextView = v.findViewById(R.id.bonus_used)
        val bonusExpectedLabel: View = v.findViewById(R.id.bonus_expected_label)
        val bonusExpected: TextView = v.findViewById(R.id.bonus_expected)
        val totalPrice: TextView = v.findViewById(R.id.total_price)
    }

    /**
     * T is inferred from the declared property type. A view of another class fails with a cast
     * error at that assignment.
     */
    private fun <T : View> find(id: Int): T = root.findViewById(id)

    /** The include's root is the Toolbar itself, hence the pair. */
    val toolbarLayout: Pair<View, Toolbar> = find<Toolbar>(R.id.toolbar_layout).let { it to it }
    val stateContainer: ViewGroup = find(R.id.state_container)
    val contentLayout: View = find(R.id.contentLayout)
    val itemsContainer: LinearLayout = find(R.id.items_container)
    /**
     * Wrapped as a Block, so any of its three children that are absent stay null.
     */
    val peopleCountDivider = Block(find(R.id.people_count_divider))
    /**
     * Summary searches within this view, so ids repeated elsewhere in the layout are not picked
     * up.
     */
    val summary = Summary(find(R.id.summary))
    val shippingInfo = Block(find(R.id.shipping_info))
    val contactInfo = Block(find(R.id.contact_info))
    val peopleCountLayout: View = find(R.id.people_count_layout)
    val peopleCount: TextView = find(R.id.people_count)
    val notificationsDisabledMessage: View = find(R.id.notifications_disabled_message)
    val brandLayout: View = find(R.id.brand_layout)
    val brandImage: ImageView = find(R.id.brand_image)
    val brandName: TextView = find(R.id.brand_name)
    val repeatOrderButton: View = find(R.id.repeat_order_button)
    val cancelButton: View = find(R.id.cancel_button)
    val certificateLayout: View = find(R.id.certificate_layout)
    val certificateDiscount: TextView = find(R.id.certificate_discount)
    val certificatePaymentMethod: TextView = find(R.id.certificate_payment_method)
    val additionalPaymentHeader: View = find(R.id.additional_payment_header)
    val additionalPaymentLayout: View = find(R.id.additional_payment_layout)
    val additionalPaymentName: TextView = find(R.id.additional_payment_name)
    val additionalPaymentAmount: TextView = find(R.id.additional_payment_amount)
    val statusText: TextView = find(R.id.status_text)
    val timeLayout: View = find(R.id.time_layout)
    val timeText: TextView = find(R.id.time_text)
    val googlePayLayout: View = find(R.id.google_pay_layout)
    val paymentMethodName: TextView = find(R.id.payment_method_name)
    val commentTitle: View = find(R.id.comment_title)
    val comment: TextView = find(R.id.comment)
    /**
     * The custom step widget is looked up like any other view; only its class differs.
     */
    val orderStepView: OrderStepView = find(R.id.order_step_view)

    companion object {
        // Inflates with no parent, so the root's layout parameters from XML take effect only once
        // it is attached.
        fun inflate(inflater: LayoutInflater) = ActivityOrderBinding(inflater.inflate(R.layout.activity_order, null, false))
    }
}
