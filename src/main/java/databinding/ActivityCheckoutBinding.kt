/*
 * Binding for the checkout screen. The constructor builds every block class from the same root
 * view, and each block resolves its own ids with the private find extension. Every view is looked
 * up once and kept in a val for the binding's lifetime. PeopleCount, CommentHeader and Certificate
 * also expose the view carrying their block id as root, next to their inner views.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.telvavik.deliveryguru.R
import widgets.CounterButton

/** The screen's blocks are groups of one layout, so every block looks its views up from the root. */
class ActivityCheckoutBinding(val root: View) {
    /**
     * Block constructors run their lookups immediately, in field order, as the binding is created.
     */
    val toolbarLayout = ToolbarLayout(root)
    val peopleCountLayout = PeopleCount(root)
    val summaryLayout = Summary(root)
    val paymentLayout = Payment(root)
    val shippingLayout = Shipping(root)
    val deliveryTimeLayout = DeliveryTime(root)
    val bonusLayout = Bonus(root)
    val certificateLayout = Certificate(root)
    val commentHeader = CommentHeader(root)
    /**
     * These four views belong to no block and are resolved directly from the root.
     */
    val commentEditText: EditText = root.find(R.id.comment_edit_text)
    val showAllButton: TextView = root.find(R.id.show_all_button)
    val ordersContainer: LinearLayout = root.find(R.id.orders_container)
    val submitButton: Button = root.find(R.id.submit_button)

    /**
     * Holds only the toolbar, found by id anywhere under the screen root.
     */
    class ToolbarLayout(v: View) {
        val toolbar: Toolbar = v.find(R.id.toolbar)
    }

    /**
     * root is the people_count_layout container. The counter is searched from the screen root, not
     * from inside that container.
     */
    class PeopleCount(v: View) {
        val root: View = v.find(R.id.people_count_layout)
        val peopleCountButton: CounterButton = v.find(R.id.people_count_button)
    }

    /**
     * Exposes only the header view; the comment text field itself is commentEditText on the outer
     * binding.
     */
    class CommentHeader(v: View) {
        val root: View = v.find(R.id.comment_header)
    }

    /**
     * A label and value view for each price line (bonus accrual, write-off, discounts,
     * certificate, delivery and service fee), plus the total row and its divider. Labels typed as
     * plain View give no text setter through this binding.
     */
    class Summary(v: View) {
        val infoText: TextView = v.find(R.id.info_text)
        val accrualValue: TextView = v.find(R.id.accrual_value)
        val accrualLabel: View = v.find(R.id.accrual_label)
        val writeOffValue: TextView = v.find(R.id.write_off_value)
        val writeOffLabel: View = v.find(R.id.write_off_label)
        val totalRow: View = v.find(R.id.total_row)
        val totalDivider: View = v.find(R.id.total_divider)
        val totalLabel: TextView = v.find(R.id.total_label)
        val discountsLabel: TextView = v.find(R.id.discounts_label)
        val discountsValue: TextView = v.find(R.id.discounts_value)
        val certificateLabel: View = v.find(R.id.certificate_label)
        val certificateValue: TextView = v.find(R.id.certificate_value)
        val deliveryLabel: View = v.find(R.id.delivery_label)
        val deliveryValue: TextView = v.find(R.id.delivery_value)
        /**
         * The service fee has its own container, a name, a value and an info icon, unlike the
         * other lines.
         */
        val serviceFeeLayout: View = v.find(R.id.service_fee_layout)
        val serviceFeeName: TextView = v.find(R.id.service_fee_name)
        val serviceFeeValue: TextView = v.find(R.id.service_fee_value)
        val serviceFeeInfo: ImageView = v.find(R.id.service_fee_info)
    }

    /**
     * Covers the saved-card option with its info and terms texts, the change text, the chosen
     * method row, the Google Pay block and an error icon and text pair; the error pair is typed as
     * plain View.
     */
    class Payment(v: View) {
        val saveBindingCheckBox: CheckBox = v.find(R.id.save_binding_check_box)
        val bindingInfoText: TextView = v.find(R.id.binding_info_text)
        val bindingTermsText: TextView = v.find(R.id.binding_terms_text)
        val bindingSpace: View = v.find(R.id.binding_space)
        val changeText: TextView = v.find(R.id.change_text)
        val paymentMethodLayout: View = v.find(R.id.payment_method_layout)
        val paymentMethodName: TextView = v.find(R.id.payment_method_name)
        val paymentInfoLayout: View = v.find(R.id.payment_info_layout)
        val paymentArrow: ImageView = v.find(R.id.payment_arrow)
        val googlePayLayout: View = v.find(R.id.google_pay_layout)
        val paymentErrorIcon: View = v.find(R.id.payment_error_icon)
        val paymentErrorText: View = v.find(R.id.payment_error_text)
    }

    /**
     * The delivery address group and the pickup group are both bound at once, whatever shipping
     * type is chosen.
     */
    class Shipping(v: View) {
        val shippingContainer: View = v.find(R.id.shipping_container)
        val shippingErrorIcon: View = v.find(R.id.shipping_error_icon)
        val shippingErrorText: View = v.find(R.id.shipping_error_text)
        val shippingArrow: View = v.find(R.id.shipping_arrow)
        val shippingTitle: TextView = v.find(R.id.shipping_title)
        val addressLayout: View = v.find(R.id.address_layout)
        val addressText: TextView = v.find(R.id.address_text)
        val addressCommentText: TextView = v.find(R.id.address_comment_text)
        val pickupLayout: View = v.find(R.id.pickup_layout)
        val pickupNameText: TextView = v.find(R.id.pickup_name_text)
        val pickupLandmarkText: TextView = v.find(R.id.pickup_landmark_text)
    }

    /**
     * Container, text and arrow of the delivery time row.
     */
    class DeliveryTime(v: View) {
        val deliveryTimeContainer: View = v.find(R.id.delivery_time_container)
        val deliveryTimeText: TextView = v.find(R.id.delivery_time_text)
        val deliveryTimeArrow: View = v.find(R.id.delivery_time_arrow)
    }

    /**
     * The bonus checkbox and the layout shown in its place, resolved side by side.
     */
    class Bonus(v: View) {
        val bonusContainer: View = v.find(R.id.bonus_container)
        val bonusCheckBox: CheckBox = v.find(R.id.bonus_check_box)
        val noBonusLayout: View = v.find(R.id.no_bonus_layout)
    }

    /**
     * root is the certificate_layout container; the input, the apply button and the applied and
     * error texts are searched from the screen root.
     */
    class Certificate(v: View) {
        val root: View = v.find(R.id.certificate_layout)
        val certificateInput: EditText = v.find(R.id.certificate_input)
        val certificateApply: View = v.find(R.id.certificate_apply)
        val certificateApplied: TextView = v.find(R.id.certificate_applied)
        val certificateError: TextView = v.find(R.id.certificate_error)
    }

    companion object {
        /**
         * Lets each field's declared type set T. Because of erasure, the cast happens at each call
         * site, so an id whose view has another type fails with ClassCastException during
         * construction.
         */
        private fun <T : View> View.find(id: Int): T = findViewById(id)

        /**
         * Inflates without a parent and without attaching; root is the inflated layout itself.
         */
        fun inflate(inflater: LayoutInflater) = ActivityCheckoutBinding(inflater.inflate(R.layout.activity_checkout, null, false))
    }
}
