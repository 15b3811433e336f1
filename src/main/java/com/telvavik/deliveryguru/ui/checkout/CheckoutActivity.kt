/*
 * Drives the checkout screen. It shows the cart rows, the price summary, bonus, certificate and
 * service-fee rows, the shipping, payment and delivery-time blocks, and a comment field. Order
 * state is kept in Preferences.orderDetails, which every handler reads, changes and assigns back.
 * User actions are forwarded to presenter, and the presenter calls back through the CheckoutView
 * and CertificateView overrides to redraw sections. submitOrder checks shipping, payment and
 * delivery time before handing off to the presenter, and onOrderCreated then routes to online
 * payment, Google Pay or the success screen. The shared fields region, showAllItems and
 * isZeroTotal are each set by one method and read by others, so the order of those callbacks
 * affects what is shown and validated.
 */
package com.telvavik.deliveryguru.ui.checkout

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import base.BaseActivity as BaseDynamicThemeActivity
import bonus.BonusSummary
import cart.Cart
import cart.CartItem
import cart.OrderSummary
import certificate.CertificateView
import checkout.CertificateUiHelper
import checkout.CheckoutCallbacks
import checkout.CheckoutPresenter
import checkout.CheckoutView
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.CartValidationResponse
import com.telvavik.deliveryguru.data.api.models.CertificateResponse
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.data.api.models.OrderOnTime
import com.telvavik.deliveryguru.data.api.models.PaymentMethod
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.data.api.models.RestaurantFromServer
import com.telvavik.deliveryguru.entity.Certificate
import com.telvavik.deliveryguru.entity.OrderDetails
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.receivers.fcm.OrderCompleteReceiver
import com.telvavik.deliveryguru.utils.AnalyticsTracker as Analytics
import com.telvavik.deliveryguru.utils.AppPreferences as Preferences
import com.telvavik.deliveryguru.utils.DiscountFormatter as PriceUtils
import com.telvavik.deliveryguru.utils.LocaleResources as ResourceManager
import com.telvavik.deliveryguru.utils.ToolbarMessage
import com.telvavik.deliveryguru.utils.ValueUtils
import databinding.ActivityCheckoutBinding
import databinding.ItemCheckoutOrderLayoutBinding
import dialogs.DialogBuilder
import dialogs.DialogBuilder as SimpleDialog
import formatting.availabilityText
import formatting.closedStatus
import formatting.formatPrice
import formatting.formatPriceText
import insets.EdgeToEdgeHelper as InsetsUtils
import keyboard.KeyboardHelper
import launchers.CheckoutActivityLauncher
import launchers.ActivityLauncher
import network.ApiException
import network.ErrorType as ErrorCode
import numbers.isPositive
import numbers.isZero
import androidx.core.widget.TextViewCompat
import helpers.Utilities
import logging.Logger
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * The presenter and the certificate helper update the UI through the CheckoutView and
 * CertificateView overrides below.
 */
class CheckoutActivity : BaseDynamicThemeActivity(4), CertificateView, CheckoutView {
    /**
     * Assigned first in onCreate, and every view access in this class goes through it, so no other
     * method may run before onCreate has inflated the layout.
     */
    lateinit var binding: ActivityCheckoutBinding

    /**
     * Stays null until onRegionChanged runs. While it is null, isDeliveryAvailable returns false,
     * getDeliveryTimeText skips the time-zone conversion and interval lookup, and submitOrder
     * treats a chosen time as unset.
     */
    private var region: Region? = null
    /**
     * onCreate calls presenter.loadData immediately, so this must be assigned before onCreate
     * runs; reading an unassigned lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: CheckoutPresenter
    /**
     * Used only by launchActivity. resourceManager below is used only when building availability
     * text for cart rows.
     */
    lateinit var activityLauncher: ActivityLauncher
    lateinit var resourceManager: ResourceManager
    /**
     * Flipped by showAllButton and read by showCart to decide whether the item list is capped at
     * two rows.
     */
    private var showAllItems = false
    private var lastMessage: String? = null
    /**
     * totalView and priceView are looked up by id after setContentView in onCreate.
     * showOrderSummary writes the total and the dishes price into them.
     */
    private lateinit var totalView: TextView
    private lateinit var priceView: TextView
    private val inputHelper = KeyboardHelper(21)

    /**
     * Created at the end of onCreate. showOrderSummary binds it to the order details, and the
     * certificate callbacks use it to show errors, messages and to clear input.
     */
    private lateinit var certificateUiHelper: CertificateUiHelper

    // true when the certificate covers the whole order
    private var isZeroTotal = false

    /**
     * Built in onCreate from the binding and a CheckoutCallbacks. onOrderCreated uses it to start
     * online payment.
     */
    private lateinit var checkoutActivityLauncher: CheckoutActivityLauncher

    /**
     * Sets up the screen. The binding must be inflated and set as content before any findViewById
     * call, and each listener reads or writes Preferences.orderDetails when it fires, not once at
     * setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCheckoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        InsetsUtils.applyPadding(binding.root, true)

        // Back presses do not finish the activity here. They are handed to
        // presenter.onBackPressed, which decides what happens.
        onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        setSupportActionBar(binding.toolbarLayout.toolbar)
        binding.toolbarLayout.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)

        checkoutActivityLauncher = CheckoutActivityLauncher(
            this@CheckoutActivity,
            binding,
            CheckoutCallbacks(this@CheckoutActivity)
        )
        // Runs before priceView, totalView and certificateUiHelper are assigned further down this
        // method.
        presenter.loadData()

        priceView = findViewById(R.id.priceView)
        totalView = findViewById(R.id.totalView)
        // The people-count row appears only when both the resource flag and the preference are
        // true.
        binding.peopleCountLayout.root.visibility = if (resources.getBoolean(R.bool.with_guru_certificates)
            && Preferences.peopleCountEnabled
        ) View.VISIBLE else View.GONE

        // The info text row is hidden when the configured text is empty.
        binding.summaryLayout.infoText.visibility =
            if (Preferences.checkoutInfoText.length > 0) View.VISIBLE else View.GONE
        binding.summaryLayout.infoText.text = Preferences.checkoutInfoText

        // The checkbox starts from the saved flag. The listener reads the details, changes the
        // flag and assigns the object back, the same read-change-write used everywhere in this
        // class.
        binding.paymentLayout.saveBindingCheckBox.isChecked = Preferences.orderDetails.createPaymentBinding
        binding.paymentLayout.saveBindingCheckBox.setOnCheckedChangeListener { _, isChecked ->
            val details = Preferences.orderDetails
            details.createPaymentBinding = isChecked
            Preferences.orderDetails = details
        }
        // Tapping the info text toggles the checkbox, which fires the listener above and stores
        // the new flag.
        binding.paymentLayout.bindingInfoText.setOnClickListener { binding.paymentLayout.saveBindingCheckBox.toggle() }
        binding.paymentLayout.bindingTermsText.setOnClickListener { presenter.onBindingTermsClicked() }
        binding.peopleCountLayout.peopleCountButton.setClickListener(CheckoutCallbacks(this@CheckoutActivity))

        // no error marks until an order is submitted
        setShippingErrorVisible(false)
        setPaymentErrorVisible(false)

        // Pay, Order button click handler
        binding.submitButton.setOnClickListener {
            submitOrder()
        }
        binding.peopleCountLayout.peopleCountButton.setProgress(false, false)

        // AlarmManager.cancel matches PendingIntents by target and request code, so both must
        // equal the ones used when the alarm was set for the cancel to remove it.
        // FLAG_CANCEL_CURRENT also drops any PendingIntent already registered for them.
        val cancelTimeoutIntent = PendingIntent.getBroadcast(
            this,
            100,
            Intent(this, OrderCompleteReceiver::class.java),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val manager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        manager.cancel(cancelTimeoutIntent)
        Logger.debug("order completion notification cancelled")

        // The comment header and the comment field are hidden together when comments are disabled.
        binding.commentHeader.root.visibility = if (!Preferences.commentDisabled) View.VISIBLE else View.GONE
        binding.commentEditText.visibility = if (!Preferences.commentDisabled) View.VISIBLE else View.GONE

        // Every edit to the comment, including programmatic setText calls, is handed to
        // presenter.saveComment through afterTextChanged.
        binding.commentEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                presenter.saveComment(s.toString())
            }
        })

        // The callback registered with inputHelper clears focus from the comment field and saves
        // its current text once more.
        inputHelper.observe(this@CheckoutActivity, findViewById<View>(R.id.contentLayout), false) {
            this@CheckoutActivity.binding.commentEditText.clearFocus()
            presenter.saveComment(this@CheckoutActivity.comment)
        }

        // The flag only changes what the next showCart call draws; this handler itself rebuilds
        // nothing and asks the presenter for a refresh.
        binding.showAllButton.setOnClickListener {
            showAllItems = !showAllItems
            presenter.refreshSummary()
        }

        // init certificate helper
        certificateUiHelper = CertificateUiHelper(
            binding.certificateLayout,
            dialogManager,
            errorMessageProvider,
            CheckoutCallbacks(this@CheckoutActivity)
        )
    }

    /**
     * Tells whether the region's working hours include the current time in the region's UTC
     * offset. With a shipping type chosen, only that type's method is checked. Without one, any
     * method open now gives true. A null region, a missing method or no hours entry for today all
     * count as closed. For example, with no shipping type and two methods where only the second is
     * open today at this time, the result is true.
     */
    fun isDeliveryAvailable(): Boolean {
        val region = region ?: return false
        if (Preferences.orderDetails.shippingType != null) {
            // Joda's dayOfWeek runs from 1 for Monday to 7 for Sunday, and that number is the key
            // looked up in workingHoursMap.
            val now = ValueUtils.nowAt(region.utcOffset)
            val dayOfWeek: Int = now.dayOfWeek
            Logger.d(
                "Current calculated time: %s; day of week: %d",
                ISODateTimeFormat.dateTime().print(now), dayOfWeek
            )
            // the selected shipping type is checked once for every configured method
            for (method in region.shippingMethods) {
                val shippingType = Preferences.orderDetails.shippingType
                val hour = if (shippingType != null) {
                    region.getShippingMethod(shippingType)?.workingHoursMap()?.get(dayOfWeek)
                } else {
                    null
                }
                // A day with no entry in the hours map is treated as not working.
                if (hour != null && hour.isWorking(now)) {
                    return true
                }
            }
        } else {
            val now = ValueUtils.nowAt(region.utcOffset)
            val dayOfWeek: Int = now.dayOfWeek
            Logger.d(
                "Current calculated time: %s; day of week: %d",
                ISODateTimeFormat.dateTime().print(now), dayOfWeek
            )
            // With no shipping type chosen, the first method whose hours include now ends the
            // search with true.
            for (method in region.shippingMethods) {
                val hour = method.workingHoursMap()[dayOfWeek]
                if (hour != null && hour.isWorking(now)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Saves the comment before the activity pauses, so text typed since the last save is handed to
     * the presenter.
     */
    override fun onPause() {
        presenter.saveComment(comment)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Asks the presenter for a fresh summary each time the screen returns to the foreground.
        presenter.refreshSummary()
    }

    override fun launchActivity() {
        activityLauncher.launch()
    }

    /**
     * Passes the order id and delivery time as extras, sets RESULT_OK for the caller and finishes,
     * so going back from the success screen does not return to checkout.
     */
    override fun openSuccessScreen(order: Order, deliveryTime: Long) {
        val intent = Intent(this, CheckoutSuccessActivity::class.java)
            .putExtra("PARAM_ORDER_ID", order.id)
            .putExtra("PARAM_DELIVERY_TIME", deliveryTime)
        startActivity(intent)
        setResult(RESULT_OK)
        finish()
    }

    /**
     * successDeliveryTime is the passed deliveryTime; without one, a delivery order with a saved
     * address takes the address's deliveryTime, and anything else gets 0.
     */
    override fun onOrderCreated(order: Order, deliveryTime: Long?) {
        val existingAddress = Preferences.orderDetails.address
        var successDeliveryTime = deliveryTime ?: 0L
        if (order.shippingMethod?.type == ShippingType.DELIVERY && deliveryTime == null && existingAddress != null) {
            successDeliveryTime = existingAddress.deliveryTime
        }
        // check payment type, start payment activity according to this type
        val paymentMethod = order.paymentMethod
        // Online payment takes priority. The google_pay check below is reached only for a method
        // that is not isOnlinePayment, and every other method goes straight to the success screen.
        if (paymentMethod != null && paymentMethod.isOnlinePayment) {
            checkoutActivityLauncher.launchOnlinePayment(order.id, paymentMethod.type, successDeliveryTime)
            return
        }
        if (order.paymentMethod?.type == "google_pay") {
            presenter.requestPayment()
            return
        }
        openSuccessScreen(order, successDeliveryTime)
    }

    /**
     * Fills the bonus block. writeOff, available and balance are formatted with pattern "#.##",
     * which keeps at most two fraction digits and drops trailing zeros, so 12.5 shows as "12.5"
     * and 3.0 as "3". The message resource depends on whether a loyalty card is stored.
     */
    override fun showPriceSummary(summary: BonusSummary) {
        val writeOff = summary.writeOff
        val accrual = summary.accrual
        val available = summary.available
        val messageResId = if (Preferences.loyaltyCard != null) R.string.common_bonus_messages else R.string.common_loyalty_text_no_bonus

        val text = resources.getString(
            messageResId,
            DecimalFormat("#.##").format(writeOff.toDouble()),
            DecimalFormat("#.##").format(available.toDouble()),
            DecimalFormat("#.##").format(summary.balance.toDouble())
        )

        if (summary.enabled) {
            // The checked state is set first. The change listener is attached only when there is
            // something to write off, so with writeOff of 0 no listener is attached on this call.
            binding.bonusLayout.bonusCheckBox.isChecked = summary.applied
            if (writeOff > 0f) {
                binding.bonusLayout.bonusCheckBox.setOnCheckedChangeListener { _, isChecked ->
                    presenter.onBonusAppliedChanged(isChecked)
                }
            }
            binding.bonusLayout.bonusContainer.visibility = View.VISIBLE
            binding.bonusLayout.bonusCheckBox.text = text
            // The checkbox shows when available is above 0 and the no-bonus layout only when it is
            // exactly 0, so a negative value hides both.
            binding.bonusLayout.bonusCheckBox.visibility = if (available > 0f) View.VISIBLE else View.GONE
            binding.bonusLayout.noBonusLayout.visibility = if (available == 0f) View.VISIBLE else View.GONE
            binding.summaryLayout.accrualValue.visibility = if (accrual > 0f) View.VISIBLE else View.GONE
            binding.summaryLayout.accrualLabel.visibility = if (accrual > 0f) View.VISIBLE else View.GONE
            // accrualValue is also written by showOrderSummary through formatPoints; whichever of
            // the two runs last decides the shown text.
            binding.summaryLayout.accrualValue.text = accrual.toString()
        } else {
            binding.bonusLayout.bonusCheckBox.visibility = View.GONE
            binding.bonusLayout.bonusContainer.visibility = View.GONE
        }
    }

    /**
     * Shows the exit hint as a message attached to the toolbar.
     */
    override fun showToolbarHint() {
        val helper = ToolbarMessage(this@CheckoutActivity, binding.toolbarLayout.toolbar)
        helper.text = getString(R.string.common_checkout_exit_hint)
        helper.show()
    }

    /**
     * Asks the user to confirm pickup or delivery. Only the confirm button calls
     * presenter.createOrder; the cancel button runs an empty action.
     */
    override fun showConfirmDialog(isPickup: Boolean) {
        val messId = if (isPickup) R.string.common_checkout_confirm_pickup else R.string.common_checkout_confirm_delivery
        val dialog = DialogBuilder(this)
        dialog.icon = R.drawable.ic_alert
        dialog.setMessageRes(messId)
        dialog.addButton(R.string.common_confirm_text) { presenter.createOrder() }
        dialog.addButton(R.string.common_cancel_text) { }
        dialogManager.show(dialog.build())
    }

    /**
     * Current text of the comment field. onPause and the keyboard callback use it to save the
     * comment.
     */
    val comment: String
        get() = binding.commentEditText.text.toString()

    /**
     * Rebuilds the item list with available items first, then unavailable ones. Unless
     * showAllItems is set, at most two rows are drawn in total. For example, with 3 available and
     * 1 unavailable item the collapsed list shows two available rows and no unavailable row, and
     * the button shows because 4 > 2; expanded, all 4 rows show. With exactly 2 items the button
     * is hidden and both rows show.
     */
    override fun showCart(cart: Cart, region: Region) {
        val aOff = cart.unavailableItems
        val aOn = cart.items

        binding.showAllButton.setText(if (showAllItems) R.string.common_checkout_show_less_label else R.string.common_checkout_orders_view_all_label)
        binding.showAllButton.visibility = (if (aOn.size + aOff.size > 2) View.VISIBLE else View.GONE)

        // Clears the previous rows and the dividers that addCartItemView adds after each row.
        binding.ordersContainer.removeAllViews()

        var itemViewCount = if (showAllItems) aOn.size + aOff.size else min(aOn.size + aOff.size, 2)

        // visible items
        for (item in aOn) {
            if (itemViewCount <= 0) break
            itemViewCount--

            addCartItemView(item, false, region)
        }
        // invisible items
        for (item in aOff) {
            if (itemViewCount <= 0) break
            itemViewCount--

            addCartItemView(item, true, region)
        }
    }

    /**
     * Stores the region first, so later calls to isDeliveryAvailable, getDeliveryTimeText and
     * submitOrder use it. With no shipping type the delivery-time row is hidden. With no settings
     * for the type the row is left as it was.
     */
    override fun onRegionChanged(region: Region) {
        this.region = region

        val shippingType = Preferences.orderDetails.shippingType ?: run {
            binding.deliveryTimeLayout.deliveryTimeContainer.visibility = View.GONE
            return
        }

        val methodSettings = region.getShippingMethod(shippingType) ?: return

        val openOrderEnabled = methodSettings.orderOnTime?.enabled == true

        // The row opens the time picker only when ordering on time is enabled for the method.
        // Otherwise its background is removed and the arrow hidden.
        if (openOrderEnabled) {
            binding.deliveryTimeLayout.deliveryTimeContainer.setOnClickListener {
                presenter.onDeliveryTimeClicked()
            }
        } else {
            binding.deliveryTimeLayout.deliveryTimeContainer.background = null
        }

        binding.deliveryTimeLayout.deliveryTimeArrow
            .visibility = if (openOrderEnabled) View.VISIBLE else View.GONE
        binding.deliveryTimeLayout.deliveryTimeText.text = getDeliveryTimeText()
    }

    /**
     * The response is not read here; only a fixed hint is shown on the toolbar.
     */
    override fun onCartInvalid(response: CartValidationResponse) {
        val messageHelper = ToolbarMessage(this@CheckoutActivity, binding.toolbarLayout.toolbar)
        messageHelper.text = getString(R.string.common_checkout_cart_invalid_hint)
        messageHelper.show()
    }

    /**
     * Builds the delivery-time label in one of three ways. A chosen time is shown as a date and
     * time. A closed or unavailable schedule gives the unavailable text. Otherwise an average time
     * in minutes is shown, or the unknown label when that is 0.
     */
    fun getDeliveryTimeText(): String {
        val desiredAt = Preferences.orderDetails.desiredAt
        if (desiredAt != null) {
            // desiredAt is in seconds and is turned into milliseconds. The region offset is also
            // in seconds, so an offset of 10800 becomes 10,800,000 ms, a +03:00 zone.
            var time = DateTime(desiredAt * 1000L)
            val timeRegion = region
            if (timeRegion != null) {
                val offset = timeRegion.utcOffset
                time = time.withZone(DateTimeZone.forOffsetMillis(TimeUnit.SECONDS.toMillis(offset.toLong()).toInt()))
            }
            val locale = Locale.getDefault()
            // Joins the short weekday, a comma with the two-digit day, and the full month name,
            // for example "Tue, 05 March" in an English locale.
            val formatedDate: String = (time.dayOfWeek().getAsShortText(locale)
                    + time.toString(", dd ")
                    + time.monthOfYear().getAsText(locale))

            var onTime: OrderOnTime? = null
            val intervalsRegion = region
            if (intervalsRegion != null) {
                // With no shipping type chosen, the DELIVERY method is used to find the interval
                // settings.
                val shippingMethod = intervalsRegion.getShippingMethod(
                    Preferences.orderDetails.shippingType ?: ShippingType.DELIVERY
                )
                onTime = shippingMethod?.orderOnTime
            }

            // With intervals enabled, the end is the start plus intervalMinutes; 18:00 with 30
            // minutes gives "18:00 - 18:30". Otherwise only "18:00" is shown.
            val formattedTimeInterval = if (onTime != null && onTime.timeIntervalsEnabled) (time.toString("HH:mm") + " - " + time.plusMinutes(onTime.intervalMinutes).toString("HH:mm"))
            else time.toString("HH:mm")

            return getString(R.string.common_checkout_delivery_until_label, formatedDate, formattedTimeInterval)
        }
        val currentRegion = region
        val regionClosed = if (currentRegion != null) closedStatus(currentRegion) else 0
        // && binds tighter than ||, so this reads as (schedule check on and region closed) or
        // delivery not available now. submitOrder applies the same test.
        if (appSettings.isScheduleCheckEnabled() && regionClosed != 0 || !isDeliveryAvailable()) {
            return getString(R.string.common_checkout_delivery_unavailable)
        }
        // For delivery, the address's deliveryTime in milliseconds is turned into whole minutes,
        // so 2,700,000 ms gives 45; a missing address gives 0. Any other shipping type, including
        // none, uses the restaurant's pickup minutes. The cast needs Preferences.restaurant to be
        // null or a RestaurantFromServer.
        val infoTime = if (Preferences.orderDetails.shippingType == ShippingType.DELIVERY) {
            TimeUnit.MILLISECONDS.toMinutes(
                Preferences.orderDetails.address?.deliveryTime ?: 0L
            ).toInt()
        } else {
            (Preferences.restaurant as RestaurantFromServer?)?.pickupTimeMinutes ?: 0
        }

        // Zero minutes, for example a delivery order without an address, gives the unknown-average
        // label.
        return if (infoTime == 0) getString(R.string.common_checkout_delivery_average_unknown_label)
        else getString(R.string.common_checkout_delivery_average_label, infoTime)
    }

    /**
     * Shows the write-off as a negative amount, so 150 points are passed to formatPoints as -150.
     * The value and its label appear only while the bonus is applied.
     */
    override fun showBonusBalance(summary: BonusSummary) {
        val visibility = if (summary.applied) View.VISIBLE else View.GONE

        binding.summaryLayout.writeOffValue.text = ValueUtils.formatPoints(-summary.writeOff)
        binding.summaryLayout.writeOffValue.visibility = visibility
        binding.summaryLayout.writeOffLabel.visibility = visibility
    }

    /**
     * Its only button finishes the activity.
     */
    override fun showErrorDialog() {
        val dialogBuilder = SimpleDialog(this@CheckoutActivity)
        dialogBuilder.title = getString(R.string.common_checkout_generic_errror_title)
        dialogBuilder.setMessageRes(R.string.common_checkout_generic_error_message)
        dialogBuilder.setPositiveButton(R.string.common_understood_text) { finish() }
        dialogBuilder.show(this)
    }

    /**
     * Errors that are not ApiException return without any message. CLOSED and INCORRECT_DESIRED_AT
     * also refresh the region before the branch below runs. Reordering the ErrorCode entries
     * changes which branch an error takes.
     */
    override fun handleOrderError(e: Throwable) {
        if (e !is ApiException) return
        val apiError = e.errorType
        if (setOf(ErrorCode.CLOSED, ErrorCode.INCORRECT_DESIRED_AT).contains(apiError)) {
            presenter.refreshRegion()
        }
        // branches are keyed by the position of the code in ErrorCode
        when (apiError.ordinal) {
            12 -> errorHandler.showErrorWithAction(e, getString(R.string.common_checkout_back_to_cart_text), false) {
                finish()
            }
            16 -> presenter.reloadCheckoutData()
            18 -> errorHandler.showErrorWithAction(e, getString(R.string.common_ok_text), false) {
                finish()
            }
            19 -> errorHandler.showError(e, onDismiss = { presenter.loadData() })
            20 -> errorHandler.showErrorWithAction(e, getString(R.string.common_checkout_change_time_text), false) {
                presenter.onDeliveryTimeClicked()
            }
            24 -> errorHandler.showErrorWithAction(e, getString(R.string.common_checkout_back_to_cart_text), true) {
                finish()
            }
            25 -> errorHandler.showError(e, onDismiss = { presenter.loadData() })
            27 -> {
                // Cancels the payment first, then offers to retry it through
                // presenter.requestPayment. The other button runs an empty action.
                presenter.cancelPayment()

                val errorMessage = errorMessageProvider.getMessage(e)
                val errorDialog = DialogBuilder(this)
                errorDialog.icon = R.drawable.ic_alert
                errorDialog.title = errorMessage.title
                errorDialog.message = errorMessage.message
                errorDialog.addButton(R.string.common_checkout_retry_payment_text) { presenter.requestPayment() }
                errorDialog.addButton(R.string.common_choose_another_payment_text) { }
                dialogManager.show(errorDialog.build())
            }
            29 -> errorHandler.showError(e, onDismiss = { finish() })
            30 -> {
                // Clears the chosen payment method, SBP binding and card from the order details
                // and drops the saved payment method. The dialog cannot be cancelled, so the user
                // must press OK, which refreshes the summary.
                val details = Preferences.orderDetails
                details.paymentMethod = null
                details.sbpBinding = null
                details.card = null
                Preferences.orderDetails = details
                Preferences.savedPaymentMethod = null

                val dialog = SimpleDialog(this)
                dialog.setMessageRes(R.string.error_certificate_is_bound)
                dialog.setPositiveButton(R.string.common_ok_text) { presenter.refreshSummary() }
                dialog.isCancelable = false
                dialog.show(this)
            }
            31 -> {
                // Resets the SBP binding before the dialog. The negative button reopens the
                // payment-method choice.
                presenter.resetSbpBinding()

                val errorMessage = errorMessageProvider.getMessage(e)
                val dialog = SimpleDialog(this)
                dialog.title = errorMessage.title
                dialog.message = errorMessage.message
                dialog.setPositiveButton(R.string.common_close_text) { }
                dialog.setNegativeButton(R.string.common_checkout_change_payment_text) { presenter.onPaymentMethodClicked() }
                dialog.show(this)
            }
            35 -> errorHandler.showErrorWithAction(e, getString(R.string.common_checkout_back_to_menu_text), false) {
                finish()
            }
            else -> errorHandler.showError(e)
        }
    }

    /**
     * For an ApiException, the exception is serialized as JSON with the app's Gson into the result
     * extra, under result code 1. Other errors finish without setting a result here, so the caller
     * gets whatever result was set before, RESULT_CANCELED by default.
     */
    override fun onValidationError(e: Throwable) {
        if (e is ApiException) {
            val data = Intent().putExtra(
                "EXTRA_VALIDATION_EXCEPTION",
                Utilities.toJson(App.instance.appComponent.gson(), e)
            )
            setResult(1, data)
        }
        finish()
    }

    override fun onError(e: Throwable) {
        errorHandler.showError(e)
    }

    override val titleResId: Int get() {
        return R.string.common_name_label
    }

    override fun showCertificateError(e: Throwable) {
        certificateUiHelper.showError(e)
    }

    /**
     * Redraws the summary from the presenter's figures and the stored order details: the shipping
     * block, payment section, people count, certificate block and comment, then the price rows. At
     * the end it picks a payment method, which can redraw the payment section a second time. With
     * no shipping type, the shipping block is left unchanged.
     */
    override fun showOrderSummary(summary: OrderSummary, region: Region) {
        val serviceFeeAmount: BigDecimal = summary.serviceFee
        val discounts = summary.discounts
        val totalDishesPrice: BigDecimal = summary.dishesPrice
        val certificateDiscount: BigDecimal = summary.certificateDiscount
        val totalPrice: BigDecimal = summary.totalPrice
        priceView.text = formatPrice(this, totalDishesPrice)
        totalView.text = formatPrice(this, totalPrice)

        val data = Preferences.orderDetails

        if (data.shippingType == ShippingType.DELIVERY) {
            // delivery address
            binding.shippingLayout.shippingContainer.setOnClickListener { presenter.onDeliveryAddressClicked() }
            setShippingErrorVisible(false)
            binding.shippingLayout.shippingArrow.visibility = View.VISIBLE
            binding.shippingLayout.shippingTitle.setText(R.string.common_delivery_address_label)
            binding.shippingLayout.addressLayout.visibility = View.VISIBLE
            binding.shippingLayout.pickupLayout.visibility = View.GONE
            binding.shippingLayout.addressText.text = data.address?.getAddressString(this@CheckoutActivity)
            binding.shippingLayout.addressCommentText.visibility =
                (if (!TextUtils.isEmpty(data.address?.comment)) View.VISIBLE else View.GONE)
            binding.shippingLayout.addressCommentText.text = data.address?.comment
        } else if (data.shippingType == ShippingType.PICKUP) {
            // pickup point
            binding.shippingLayout.shippingContainer.setOnClickListener { presenter.onPickupPointClicked() }
            setShippingErrorVisible(false)
            binding.shippingLayout.shippingTitle.setText(R.string.common_pickup_name_label)
            binding.shippingLayout.pickupLayout.visibility = View.VISIBLE
            binding.shippingLayout.addressLayout.visibility = View.GONE
            binding.shippingLayout.pickupNameText.text = data.pickupPoint?.name
            binding.shippingLayout.pickupLandmarkText.text = data.pickupPoint?.landmark
        }

        updatePaymentSection(summary, data)

        updatePeopleCount(data)

        certificateUiHelper.bind(data)

        // update comment view
        binding.commentEditText.setText(data.comment)
        binding.commentEditText.setSelection(binding.commentEditText.length())

        // set summary
        val deliverySum = totalPrice.compareTo(totalDishesPrice) != 0

        binding.summaryLayout.totalRow.visibility = (if (deliverySum) View.VISIBLE else View.GONE)
        binding.summaryLayout.totalDivider.visibility = (if (deliverySum) View.VISIBLE else View.GONE)

        val deliveryInfo = PriceUtils.discountsDescription(this, discounts)
        // The discount label and value are hidden when the formatted discount description is
        // empty.
        binding.summaryLayout.discountsLabel.visibility = (if (deliveryInfo.length > 0) View.VISIBLE else View.GONE)
        binding.summaryLayout.discountsValue.visibility = (if (deliveryInfo.length > 0) View.VISIBLE else View.GONE)
        binding.summaryLayout.discountsLabel.text = PriceUtils.discountsTitle(discounts)
        binding.summaryLayout.discountsValue.text = deliveryInfo

        binding.summaryLayout.certificateLabel.visibility = (if (certificateDiscount.isPositive()) View.VISIBLE else View.GONE)
        binding.summaryLayout.certificateValue.visibility = (if (certificateDiscount.isPositive()) View.VISIBLE else View.GONE)
        // The certificate discount is shown with a leading minus sign and appears only when it is
        // positive.
        binding.summaryLayout.certificateValue.text = "-" + formatPrice(this@CheckoutActivity, certificateDiscount)

        // A zero total switches the total label to the free variant.
        binding.summaryLayout.totalLabel.text =
            if (totalPrice.isZero()) getString(R.string.common_checkout_total_free_label) else getString(R.string.common_checkout_total_label)
        binding.summaryLayout.accrualValue.text = ValueUtils.formatPoints(summary.bonusAmount)

        // Delivery price rows are only updated for delivery orders. For other types they keep
        // whatever visibility they had before.
        if (Preferences.orderDetails.shippingType == ShippingType.DELIVERY) {
            val deliveryPrice: BigDecimal = summary.deliveryPrice
            binding.summaryLayout.deliveryLabel.visibility = if (deliveryPrice.isPositive()) View.VISIBLE else View.GONE
            binding.summaryLayout.deliveryValue.visibility = if (deliveryPrice.isPositive()) View.VISIBLE else View.GONE
            binding.summaryLayout.deliveryValue.text = formatPrice(this@CheckoutActivity, deliveryPrice)
        }

        // The service fee's name and description come from the region, using DELIVERY when no
        // shipping type is set. The row shows only for a positive amount, and the info icon only
        // when there is a description.
        val serviceFee = region.getServiceFee(
            Preferences.orderDetails.shippingType ?: ShippingType.DELIVERY
        )
        binding.summaryLayout.serviceFeeLayout.visibility =
            if (serviceFeeAmount.isPositive()) View.VISIBLE else View.GONE
        binding.summaryLayout.serviceFeeName.text = serviceFee.name
        binding.summaryLayout.serviceFeeValue.text = formatPrice(this@CheckoutActivity, serviceFeeAmount)
        binding.summaryLayout.serviceFeeInfo.visibility =
            if (serviceFee.description.length > 0) View.VISIBLE else View.GONE
        binding.summaryLayout.serviceFeeInfo.setOnClickListener {
            val dialog = SimpleDialog(this@CheckoutActivity)
            dialog.title = serviceFee.name
            dialog.message = serviceFee.description
            dialog.show(this@CheckoutActivity)
        }

        // Set fallback default payment with cash
        if (totalPrice.compareTo(BigDecimal.ZERO) <= 0
            && certificateDiscount.isZero()
        ) {
            val methods = Preferences.shippingMethods
            val details = Preferences.orderDetails
            val paymentMethods = if (methods != null) {
                methods.paymentMethods(details.shippingType ?: ShippingType.DELIVERY) ?: emptyList()
            } else {
                emptyList()
            }
            val cash = paymentMethods.firstOrNull { method ->
                method.type == "cash"
            } ?: PaymentMethod("cash", getString(R.string.common_payment_cash_name))

            details.paymentMethod = cash
            binding.paymentLayout.paymentMethodName.text = cash.name

            Preferences.orderDetails = details
            return
        }
        // A saved payment method replaces the one in the order details, and the payment section is
        // redrawn so it reflects the change.
        if (Preferences.savedPaymentMethod != null) {
            val details = Preferences.orderDetails
            details.paymentMethod = Preferences.savedPaymentMethod
            Preferences.orderDetails = details

            updatePaymentSection(summary, details)
        }
    }

    /**
     * Stores a Certificate built from the response's balance, code and nominal text in the order
     * details, clears the input and refreshes the summary. A message is shown only when
     * animateMessage is set and the message is not empty; it is the nominal text, a blank line,
     * then the message, and closing it refreshes the summary again.
     */
    override fun onCertificateApplied(response: CertificateResponse, animateMessage: Boolean) {
        val data = Preferences.orderDetails

        data.certificate = Certificate(response.certificate.balance, response.certificate.code, response.certificate.nominalText)

        Preferences.orderDetails = data

        certificateUiHelper.clearInput()
        presenter.refreshSummary()

        // information message
        if (animateMessage && response.certificate.message.length > 0) {
            certificateUiHelper.showMessage(
                response,
                response.certificate.nominalText + "\n\n" + response.certificate.message
            ) {
                presenter.refreshSummary()
            }
        }
    }

    /**
     * Keeps the count within 1 to 99: at 1 the minus button is disabled, and at 99 the plus button
     * is.
     */
    fun updatePeopleCount(data: OrderDetails) {
        binding.peopleCountLayout.peopleCountButton.setCount(data.peopleCount)
        binding.peopleCountLayout.peopleCountButton.setMinusEnabled(data.peopleCount > 1)
        binding.peopleCountLayout.peopleCountButton.setPlusEnabled(data.peopleCount < 99)
    }

    /**
     * Draws the payment block. The SBP binding rows are set first, then isZeroTotal. A zero total
     * or a missing method returns early, so the error mark and submit text are left untouched.
     * Otherwise the error is cleared, the submit text is reset, and the method type picks the
     * layout. A type not handled below keeps the layouts from the previous call.
     */
    fun updatePaymentSection(summary: OrderSummary, data: OrderDetails) {
        val method = data.paymentMethod

        binding.paymentLayout.changeText.visibility = View.GONE

        // The save-binding checkbox and its texts appear only for SBP when no binding is stored
        // yet.
        val showSbpCheckbox = method?.type == "sbp" && (data.sbpBinding == null)

        binding.paymentLayout.saveBindingCheckBox.visibility = if (showSbpCheckbox) View.VISIBLE else View.GONE
        binding.paymentLayout.bindingInfoText.visibility = if (showSbpCheckbox) View.VISIBLE else View.GONE
        binding.paymentLayout.bindingTermsText.visibility = if (showSbpCheckbox) View.VISIBLE else View.GONE
        binding.paymentLayout.bindingSpace.visibility = if (showSbpCheckbox) View.VISIBLE else View.GONE
        binding.paymentLayout.saveBindingCheckBox.isChecked = data.createPaymentBinding

        // define zero total of certificate(s) usage
        isZeroTotal = summary.certificateDiscount.isPositive() && summary.totalPrice.isZero()

        // update payment block appearance
        binding.paymentLayout.paymentMethodLayout.setOnClickListener { presenter.onPaymentMethodClicked() }
        // isZeroTotal is true only when a certificate discount is positive and the total is zero.
        // For example, total 0 with a certificate of 300 shows the certificate label here and lets
        // submitOrder skip the payment check. Total 0 with no certificate leaves it false.
        if (isZeroTotal) {
            binding.paymentLayout.paymentMethodName.setText(R.string.common_payment_certificate_label)
            binding.paymentLayout.paymentInfoLayout.visibility = View.VISIBLE
            binding.paymentLayout.paymentArrow.setImageResource(R.drawable.ic_expand_more_black_24dp)
            return
        }
        binding.paymentLayout.paymentArrow.setImageResource(R.drawable.ic_expand_less_black_24dp)
        // payment label
        if (method == null) {
            binding.paymentLayout.paymentMethodName.setText(R.string.common_select_payment_type)
            binding.paymentLayout.paymentInfoLayout.visibility = View.VISIBLE
            return
        }
        setPaymentErrorVisible(false)
        // This is the default submit text. The sbp and online_card branches below replace it with
        // the pay text.
        binding.submitButton.text = getString(R.string.common_to_pay_text)
        binding.paymentLayout.paymentMethodName.text = method.name

        when (data.paymentMethod?.type) {
            "google_pay" -> {
                binding.paymentLayout.paymentInfoLayout.visibility = View.GONE
                binding.paymentLayout.googlePayLayout.visibility = View.VISIBLE
            }

            "sbp" -> {
                binding.paymentLayout.paymentInfoLayout.visibility = View.VISIBLE
                binding.paymentLayout.googlePayLayout.visibility = View.GONE
                binding.submitButton.text = getString(R.string.common_pay_text)
                val sbpBinding = data.sbpBinding
                if (sbpBinding != null) {
                    // A stored SBP binding or card replaces the method name with its label.
                    binding.paymentLayout.paymentMethodName.text = sbpBinding.label
                }
            }

            "cash" -> {
                binding.paymentLayout.paymentInfoLayout.visibility = View.VISIBLE
                binding.paymentLayout.googlePayLayout.visibility = View.GONE

                binding.paymentLayout.changeText.visibility = View.VISIBLE

                // With no change amount, the no-change text is shown; otherwise the amount is
                // formatted into change_label_format.
                if (data.changeFor == null) {
                    binding.paymentLayout.changeText.setText(R.string.common_no_change)
                } else {
                    binding.paymentLayout.changeText.text =
                        getString(R.string.change_label_format, formatPriceText(this@CheckoutActivity, data.changeFor.toString()))
                }
            }

            "online_card" -> {
                binding.paymentLayout.paymentInfoLayout.visibility = View.VISIBLE
                binding.paymentLayout.googlePayLayout.visibility = View.GONE
                binding.submitButton.text = getString(R.string.common_pay_text)
                val card = data.card
                if (card != null) {
                    binding.paymentLayout.paymentMethodName.text = card.label
                }
            }
        }
    }

    /**
     * Shows or hides the payment error icon and text together. Successful payment redraws hide
     * them.
     */
    fun setPaymentErrorVisible(visible: Boolean) {
        binding.paymentLayout.paymentErrorIcon.visibility = (if (visible) View.VISIBLE else View.GONE)
        binding.paymentLayout.paymentErrorText.visibility = (if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * Shows or hides the shipping error icon and text together. showOrderSummary hides them once a
     * shipping type is drawn.
     */
    fun setShippingErrorVisible(visible: Boolean) {
        binding.shippingLayout.shippingErrorIcon.visibility = (if (visible) View.VISIBLE else View.GONE)
        binding.shippingLayout.shippingErrorText.visibility = (if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * Runs every check before deciding, so all problems are marked at once. On success it hands
     * off to presenter.findUncompletedOrders. Otherwise it logs an analytics event whose ErrorType
     * joins the failed checks with "; ", for example "delivery; delivery time".
     */
    fun submitOrder() {
        val messageList = ArrayList<String>()

        // check delivery set
        val data = Preferences.orderDetails
        val shippingType = data.shippingType
        if (shippingType == null) {
            setShippingErrorVisible(true)
            messageList.add("delivery")
        }

        // check payment type
        if (!isZeroTotal && data.paymentMethod == null) {
            setPaymentErrorVisible(true)
            messageList.add("payment")
        }

        // With no chosen time, the check fails when the schedule is closed or no method is open
        // now. With a chosen time, it passes only when the selected method allows ordering on
        // time; a missing region or shipping type fails it.
        var isDeliveryTimeSet = true
        if (Preferences.orderDetails.desiredAt == null) {
            val currentRegion = region
            val regionClosed = if (currentRegion != null) closedStatus(currentRegion) else 0
            if (appSettings.isScheduleCheckEnabled() && regionClosed != 0 || !isDeliveryAvailable()) {
                isDeliveryTimeSet = false
            }
        } else {
            val selectedShippingType = Preferences.orderDetails.shippingType

            val onTime: OrderOnTime? = if (selectedShippingType != null) {
                region?.getShippingMethod(selectedShippingType)?.orderOnTime
            } else {
                null
            }

            isDeliveryTimeSet = onTime?.enabled ?: false
        }

        if (!isDeliveryTimeSet) {
            // Only the delivery-time text is restyled as an error; it has no separate error icon.
            TextViewCompat.setTextAppearance(binding.deliveryTimeLayout.deliveryTimeText, R.style.TextAppearance_Error)
            messageList.add("delivery time")
        }

        // submit
        if (messageList.isEmpty()) {
            presenter.findUncompletedOrders()
            return
        }
        val filter = LinkedHashMap<String, Any>()
        filter["ErrorType"] = TextUtils.join("; ", messageList)

        Analytics.logEvent(
            "checkout form validation error",
            filter
        )
    }

    /**
     * Inflates one cart row, adds it to the container and then appends a divider, so the container
     * holds row, divider, row, divider. Unavailable items are flagged with the extra label, and
     * the availability text row is hidden when that text is empty.
     */
    fun addCartItemView(item: CartItem, invisible: Boolean, region: Region?) {
        val itemBinding = ItemCheckoutOrderLayoutBinding.inflate(layoutInflater, binding.ordersContainer, false)
        binding.ordersContainer.addView(itemBinding.root)

        val dish = item.dish
        val order = item.product

        itemBinding.nameView.text = dish.name

        // When the dish price is hidden, the price view is removed and the margins of both holders
        // are collapsed, with the prices holder centred vertically.
        if (dish.isPriceVisible()) {
            itemBinding.priceView.text = PriceUtils.dishPriceText(item.dish, order.options)
        } else {
            itemBinding.priceView.visibility = View.GONE

            val pricesParams = itemBinding.pricesHolder.layoutParams as LinearLayout.LayoutParams
            pricesParams.topMargin = 0
            pricesParams.gravity = Gravity.CENTER_VERTICAL
            itemBinding.pricesHolder.layoutParams = pricesParams

            val nameParams = itemBinding.nameHolder.layoutParams as LinearLayout.LayoutParams
            nameParams.topMargin = 0
            nameParams.bottomMargin = 0
            itemBinding.nameHolder.layoutParams = nameParams
        }

        // A positive price shows as count, a multiplication sign and the price, for example "2 ×
        // 150". Otherwise only the count is shown.
        if (item.price().isPositive()) {
            itemBinding.pricesHolder.text = order.count.toString() + " \u00d7 " + formatPrice(this, item.price())
        } else {
            itemBinding.pricesHolder.text = order.count.toString()
        }

        itemBinding.invisibleView.visibility = if (invisible) View.VISIBLE else View.GONE
        // The label reads as zero-priced when the item price is zero, and as absent otherwise.
        itemBinding.invisibleView.setText(if (item.price().isZero()) R.string.common_zero_priced_label else R.string.common_absent_label)

        val text = availabilityText(resourceManager, region, dish.availability)
        itemBinding.timeView.visibility = if (text.length > 0) View.VISIBLE else View.GONE
        itemBinding.timeView.text = text

        // Attaches the divider directly to the container because attachToRoot is true.
        layoutInflater.inflate(R.layout.item_division_layout, binding.ordersContainer, true)
    }
}
