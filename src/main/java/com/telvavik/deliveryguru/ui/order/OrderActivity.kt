/*
 * Shows the details of one order and lets the user cancel, repeat or delete it. onCreate sets up
 * the views and asks the presenter to load the order whose id comes from the launching intent's
 * extras. The presenter answers through the OrderView callbacks: showOrder fills every section and
 * stores the order, which the menu, repeat and unavailable-items handlers read later, and
 * showLoadingError offers a retry that reloads. A main-looper handler hides the cancel button once
 * the region's cancellation period has run out, counted from the order's last update. onDestroy
 * clears that handler's pending callbacks and detaches the presenter.
 */
package com.telvavik.deliveryguru.ui.order

import permissions.NotificationChecker
import androidx.core.content.ContextCompat as ColorCompat
import base.BaseActivity
import app.order.OrderPresenter
import app.order.OrderView
import insets.EdgeToEdgeHelper
import network.ApiException
import viewstate.ViewStateManager
import launchers.ActivityLauncher
import Y5.ActivityOrderBinding
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.data.api.models.Profile
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.entity.UiOrder
import com.telvavik.deliveryguru.ui.cart.CartActivity
import com.telvavik.deliveryguru.utils.AnalyticsTracker
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.BonusFormatter
import com.telvavik.deliveryguru.utils.DiscountFormatter
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import app.order.NotificationAction
import app.order.OrderHelper
import logging.Logger
import formatting.PriceFormatter
import pricing.PriceChecks
import dialogs.DialogBuilder

class OrderActivity : BaseActivity(1), OrderView {
    lateinit var presenter: OrderPresenter
    lateinit var activityLauncher: ActivityLauncher
    private lateinit var binding: ActivityOrderBinding
    private lateinit var viewStateManager: ViewStateManager
    /**
     * Set by showOrder and null until the first successful load, so the delete menu item,
     * showItemsUnavailable and onOrderRepeated do nothing before then.
     */
    private var order: Order? = null
    /**
     * Treated as milliseconds, because showOrder compares it with a difference of
     * System.currentTimeMillis values and logs it through TimeUnit.MILLISECONDS.
     */
    private var cancellationPeriod: Long = 0
    /**
     * Runs the delayed hide of the cancel button on the main thread; onDestroy removes its pending
     * callbacks so none touches the binding after the screen is gone.
     */
    private val cancelHideHandler = Handler(Looper.getMainLooper())
    /**
     * Count supplied by the presenter together with the order and sent to analytics when
     * repeating; it stays NO_VALUE until showOrder runs.
     */
    internal var ordersQuantity = NO_VALUE
    
    companion object {
        const val NO_VALUE = 0

        /** Bit 4 of OrderHelper's flags leaves fromActiveOrders false. */
        @JvmStatic
        fun newIntent(context: Context, orderId: Long, fromActiveOrders: Boolean = false, fromBrandsList: Boolean = false): Intent =
            OrderHelper.orderIntent(context, orderId, fromBrandsList, if (fromActiveOrders) 0 else 4)
    }
    
    /**
     * Only hides the state container's loading view; the repeat progress uses BaseActivity's
     * loading instead.
     */
    override fun hideLoading() {
        viewStateManager.showLoading(false)
    }
    
    /**
     * The two parts of the formatted pair go to the error view, and its retry action re-reads the
     * intent extras and loads again.
     */
    override fun showLoadingError(e: Throwable) {
        val error = errorFormatter.format(e)
        viewStateManager.showError(error.first as String?, error.second as String?) { loadOrder() }
    }
    
    /**
     * Inflates one row into itemsContainer and fills it, then inflates a second layout attached
     * straight to the container, so every call adds two children.
     */
    private fun addItemRow(item: Order.Item, isGift: Boolean) {
        val inflater = layoutInflater
        val view = inflater.inflate(2131492989, binding.itemsContainer, false)
        binding.itemsContainer.addView(view)
        val nameView = view.findViewById<TextView>(2131297321)
        val priceView = view.findViewById<TextView>(2131297070)
        val modifiersView = view.findViewById<TextView>(2131296877)
        val bottomDivider = view.findViewById<View>(2131297292)
        val freeView = view.findViewById<TextView>(2131296730)
        nameView.text = item.menuItem.name
        if (item.hasModifiers()) {
            modifiersView.text = item.modifiersDescription
        } else {
            // With no modifiers the modifier line is removed and the price and divider margins are
            // zeroed, so the price sits vertically centred in a shorter row.
            modifiersView.visibility = View.GONE
            (priceView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
            (priceView.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL
            (bottomDivider.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
            (bottomDivider.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
        }
        
        val price = item.oneItemPrice
        // Example: count 2 with a positive price shows "2 × " followed by the formatted price; a
        // zero or non-positive price shows just "2".
        if (PriceChecks.isPositive(price)) {
            priceView.text = "${item.count} × ${PriceFormatter.format(this, price)}"
        } else {
            priceView.text = "${item.count}"
        }
        // The badge text depends on whether the price is zero, but the badge is visible only for
        // gift rows.
        freeView.visibility = if (isGift) View.VISIBLE else View.GONE
        freeView.setText(if (PriceChecks.isZero(price)) 2131886361 else 2131886651)
        
        inflater.inflate(2131493139, binding.itemsContainer, true)
    }
    
    /**
     * Only ApiException produces a dialog; any other throwable is ignored here.
     */
    override fun handleError(e: Throwable) {
        if (e is ApiException) {
            dialogManager.showApiError(e, getString(2131886581), false) {}
        }
    }
    
    /**
     * Throws IllegalStateException when the intent has no extras or no PARAM_ORDER_ID, so the
     * screen must be started with that id; PARAM_FROM_ACTIVE_ORDERS falls back to false when
     * absent.
     */
    private fun loadOrder() {
        val extras = intent.extras ?: throw IllegalStateException()
        val orderId = android.support.v4.media.session.BundleHelper.getLongOrNull(extras, "PARAM_ORDER_ID") ?: throw IllegalStateException()
        val fromActive = (intent.extras ?: throw IllegalStateException()).getBoolean("PARAM_FROM_ACTIVE_ORDERS")
        presenter.loadOrder(orderId, fromActive)
    }
    
    /**
     * Does nothing before an order is loaded. When blocked, it only shows a snackbar; otherwise it
     * logs a repeat-order event with the order count and number, then opens the cart with this
     * order's id.
     */
    override fun showItemsUnavailable(isBlocked: Boolean) {
        val order = this.order ?: return
        if (isBlocked) {
            topSnackBarManager.show(0L, getString(2131886573))
            return
        }
        val params = LinkedHashMap<String, Any?>()
        params["OrdersQuantity"] = ordersQuantity
        params["OrderNumber"] = order.number
        AnalyticsTracker.logEvent("repeat order", params)
        val intent = Intent(this, CartActivity::class.java)
        intent.putExtra("PARAM_REPEAT_ORDER_ID", order.id)
        startActivity(intent)
    }
    
    /**
     * The binding must exist before the state manager and toolbar use it, and loadOrder runs last
     * so that presenter callbacks find every view ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOrderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdgeHelper.setup(binding.root, false)
        viewStateManager = ViewStateManager(binding.stateContainer, binding.contentLayout)
        setSupportActionBar(binding.toolbarLayout.second as Toolbar)
        (binding.toolbarLayout.second as Toolbar).setNavigationIcon(2131165378)
        
        // The people-count row shows only when both the boolean resource and the person-count
        // preference are true.
        val isTakeaway = resources.getBoolean(2130968583) && AppPreferences.personCountEnabled
        binding.peopleCountLayout.visibility = if (isTakeaway) View.VISIBLE else View.GONE
        binding.peopleCountDivider.rootView.visibility = if (isTakeaway) View.VISIBLE else View.GONE
        binding.summary.vatMessage.visibility = if (AppPreferences.vatMessage.isNotEmpty()) View.VISIBLE else View.GONE
        binding.summary.vatMessage.text = AppPreferences.vatMessage
        // Tapping the warning runs NotificationAction; onResume re-checks the setting when the
        // user comes back.
        binding.notificationsDisabledMessage.setOnClickListener {
            NotificationAction(this, 0)()
        }
        loadOrder()
    }
    
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(2131623940, menu)
        return true
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == 2131296322) {
            // The item is consumed even when no order is loaded yet. The delete dialog only opens
            // once an order exists.
            order?.let { order ->
                val builder = DialogBuilder(this)
                builder.iconRes = 2131165421
                builder.setTitle(2131886602)
                builder.setMessage(2131886603)
                builder.addButton(2131886292) {}
                // Only this second button acts; the first one closes the dialog without doing
                // anything.
                builder.addButton(2131886250) { presenter.deleteOrder(order) }
                dialogQueue.show(builder.build())
            }
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }
    
    /**
     * Checked on every resume, so a change made in the system settings shows or hides the warning
     * right away.
     */
    override fun onResume() {
        super.onResume()
        binding.notificationsDisabledMessage.visibility =
            if (NotificationChecker(this).areNotificationsEnabled()) View.GONE else View.VISIBLE
    }
    
    /**
     * Stores the order and count, switches to content and rebinds every section from scratch; the
     * click listeners capture this call's details, so a reload replaces them.
     */
    override fun showOrder(order: UiOrder, region: Region, profile: Profile, ordersQuantity: Int) {
        val details = order.order
        this.order = details
        this.ordersQuantity = ordersQuantity
        
        viewStateManager.showContent()
        
        // The brand row is hidden when there is a single brand; otherwise the same drawable serves
        // as both placeholder and error image for the logo.
        if (presenter.brandsRepository.isSingleBrand()) {
            binding.brandLayout.visibility = View.GONE
        } else {
            Glide.with(binding.root.context)
                .load(order.brandImage)
                .placeholder(2131165567)
                .error(2131165567)
                .into(binding.brandImage)
            binding.brandName.text = details.brandName
        }
        
        binding.repeatOrderButton.setOnClickListener { presenter.repeatOrder(details) }
        
        binding.cancelButton.setOnClickListener { presenter.cancelOrder(details, ordersQuantity, region) }
        
        // Read here and used at the end of this method to time the cancel-button hide.
        cancellationPeriod = region.orderCancellationPeriod()
        title = getString(2131886607, details.number)
        
        binding.summary.itemsPrice.text = PriceFormatter.format(this, details.itemsPrice)
        binding.summary.totalPrice.text = PriceFormatter.format(this, details.totalPrice)
        binding.summary.discountName.text = details.firstDiscountName
        binding.summary.discountValue.text = PriceFormatter.format(this, details.totalDiscount)
        // The delivery price, service fee and bonus rows appear only for positive amounts; the fee
        // info icon appears only when a description exists.
        val deliveryPriceVisible = PriceChecks.isPositive(details.deliveryPrice)
        binding.summary.deliveryPriceLabel.visibility = if (deliveryPriceVisible) View.VISIBLE else View.GONE
        binding.summary.deliveryPrice.visibility = if (deliveryPriceVisible) View.VISIBLE else View.GONE
        binding.summary.deliveryPrice.text = PriceFormatter.format(this, details.deliveryPrice)
        binding.summary.serviceFeeLayout.visibility = if (PriceChecks.isPositive(details.serviceFee)) View.VISIBLE else View.GONE
        binding.summary.serviceFeeName.text = details.serviceFeeName
        binding.summary.serviceFee.text = PriceFormatter.format(this, details.serviceFee)
        binding.summary.serviceFeeInfo.visibility = if (details.serviceFeeDescription.isNotEmpty()) View.VISIBLE else View.GONE
        binding.summary.serviceFeeInfo.setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage(details.serviceFeeDescription)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
        
        val pointsUsed = details.bonusPoints.pointsUsed
        val bonusPointsUsed = PriceChecks.isPositive(pointsUsed)
        binding.summary.bonusUsedLabel.visibility = if (bonusPointsUsed) View.VISIBLE else View.GONE
        binding.summary.bonusUsed.visibility = if (bonusPointsUsed) View.VISIBLE else View.GONE
        // Used points are negated before formatting; for example, 50 used is passed as -50.0.
        binding.summary.bonusUsed.text = BonusFormatter.format(-pointsUsed.toFloat())
        val pointsExpected = details.bonusPoints.pointsExpected
        val bonusPointsExpected = PriceChecks.isPositive(pointsExpected)
        binding.summary.bonusExpectedLabel.visibility = if (bonusPointsExpected) View.VISIBLE else View.GONE
        binding.summary.bonusExpected.visibility = if (bonusPointsExpected) View.VISIBLE else View.GONE
        binding.summary.bonusExpected.text = BonusFormatter.format(pointsExpected.toFloat())
        // Cleared first so that a reload does not duplicate rows; regular items are added before
        // gifts.
        binding.itemsContainer.removeAllViews()
        
        for (item in details.items) {
            addItemRow(item, false)
        }
        for (item in details.gifts) {
            addItemRow(item, true)
        }
        
        val firstDiscount = DiscountFormatter.formatNames(details.discounts)
        val totalDiscount = DiscountFormatter.formatTotal(this, details.discounts)
        
        // With discounts, both discount views show. Without them, the subtotal row keeps a
        // different label when the delivery price or used points are shown, and is hidden
        // otherwise.
        if (!details.discounts.isEmpty()) {
            binding.summary.discountName.visibility = View.VISIBLE
            binding.summary.discountValue.visibility = View.VISIBLE
        } else if (deliveryPriceVisible || bonusPointsUsed) {
            binding.summary.itemsPriceLabel.setText(2131886395)
        } else {
            binding.summary.itemsPriceLabel.visibility = View.GONE
            binding.summary.itemsPrice.visibility = View.GONE
        }
        
        binding.summary.discountName.text = firstDiscount
        binding.summary.discountValue.text = totalDiscount
        
        // When a certificate covers part of the price and the payment method is not the
        // certificate, an extra payment row shows the remainder; for example, total 1000 with
        // certificate 300 shows 700.
        if (PriceChecks.isPositive(details.certificate.discount)) {
            binding.certificateLayout.visibility = View.VISIBLE
            binding.certificateDiscount.text = PriceFormatter.format(this, details.certificate.discount)
            if (details.paymentMethod?.type == "certificate") {
                binding.certificatePaymentMethod.text = details.paymentMethod.name
            } else {
                binding.additionalPaymentLayout.visibility = View.VISIBLE
                binding.additionalPaymentName.text = details.paymentMethod?.name
                val totalPrice = details.totalPrice
                val updatedTotal = totalPrice.subtract(details.certificate.discount)
                binding.additionalPaymentAmount.text = PriceFormatter.format(this, updatedTotal)
            }
        }
        // Follows the same condition as the additional-payment branch above, but is also set back
        // to GONE on calls where it does not hold.
        binding.additionalPaymentHeader.visibility = if (PriceChecks.isPositive(details.certificate.discount) &&
            details.paymentMethod?.type != "certificate") View.VISIBLE else View.GONE
        // Hidden first, so only a non-cancelled, cancelable order shows it; the timed hide below
        // can still remove it later.
        binding.cancelButton.visibility = View.GONE
        
        // A cancelled order shows its update time, and any other order shows its creation time,
        // each in HH:mm, dd.MM.yyyy with its own text colour.
        if (details.isCancelled()) {
            binding.statusText.text = getString(
                2131886592,
                SimpleDateFormat("HH:mm, dd.MM.yyyy").format(details.updatedAt())
            )
            binding.statusText.setTextColor(ColorCompat.getColor(this, 2131034449))
        } else {
            binding.statusText.text = getString(
                2131886596,
                SimpleDateFormat("HH:mm, dd.MM.yyyy").format(details.createdAt())
            )
            binding.statusText.setTextColor(ColorCompat.getColor(this, 2131034210))
            if (details.isCancelable()) {
                binding.cancelButton.visibility = View.VISIBLE
            }
        }
        
        // Takes the first non-null of expected, desired and regulated time; if all three are null
        // the time row is hidden.
        val time = details.expectedAt() ?: details.desiredAt() ?: details.regulatedAt()
        binding.timeLayout.visibility = if (time != null) View.VISIBLE else View.GONE
        
        if (time != null) {
            // Delivery orders get a different label and icon from every other shipping type.
            val isDelivery = details.shippingMethod?.type == ShippingType.DELIVERY
            val labelRes = if (isDelivery) 2131886329 else 2131886330
            binding.timeText.text = getString(labelRes, SimpleDateFormat("HH:mm, dd.MM.yyyy").format(time))
            binding.timeText.setCompoundDrawablesWithIntrinsicBounds(if (isDelivery) 2131165398 else 2131165495, 0, 0, 0)
        }
        
        binding.peopleCount.text = String.format("%d", details.peopleCount)
        
        // Delivery orders show the address and its comment; the others show the point name and
        // landmark. The third line is hidden whenever it ends up empty.
        if (details.shippingMethod?.type == ShippingType.DELIVERY) {
            (binding.shippingInfo.firstChild as AppCompatTextView).setText(2131886124)
            (binding.shippingInfo.secondChild as TextView).text = details.shippingMethod.address?.getAddressString(this)
            (binding.shippingInfo.thirdChild as TextView).text = details.shippingMethod.address?.comment
        } else {
            (binding.shippingInfo.firstChild as AppCompatTextView).setText(2131886639)
            (binding.shippingInfo.secondChild as TextView).text = details.shippingMethod?.point?.name
            (binding.shippingInfo.thirdChild as TextView).text = details.shippingMethod?.point?.landmark
        }
        (binding.shippingInfo.thirdChild as TextView).visibility = if ((binding.shippingInfo.thirdChild as TextView).length() > 0) View.VISIBLE else View.GONE
        
        // The Google Pay block shows only when the payment type string equals google_pay.
        binding.googlePayLayout.visibility = if (details.paymentMethod?.type == "google_pay") View.VISIBLE else View.GONE
        // In the contact block the icon is hidden and the background cleared, and the profile
        // phone is regrouped: a run of 11 digits such as 71234567890 becomes +7 (123) 456-78-90,
        // and text with no such run is left unchanged.
        binding.paymentMethodName.text = details.paymentMethod?.name
        (binding.contactInfo.firstChild as AppCompatImageView).visibility = View.GONE
        (binding.contactInfo.rootView as FrameLayout).setBackgroundColor(android.graphics.Color.TRANSPARENT)
        (binding.contactInfo.thirdChild as TextView).text = profile.phone.replace(Regex("(\\d)(\\d{3})(\\d{3})(\\d{2})(\\d{2})"), "+$1 ($2) $3-$4-$5")
        (binding.contactInfo.secondChild as TextView).text = details.userName
        
        // An empty or null comment hides both the title and the text.
        if (TextUtils.isEmpty(details.comment)) {
            binding.commentTitle.visibility = View.GONE
            binding.comment.visibility = View.GONE
        } else {
            binding.comment.text = details.comment
        }
        
        // step shown by the progress view; -1 hides it
        val isDelivery = details.shippingMethod?.type == ShippingType.DELIVERY
        // "ready" maps to step 1 for delivery and to step 2 otherwise; statuses not listed map to
        // 0.
        val step = when (details.status) {
            "being_prepared", "waiting_for_delivery" -> 1
            "delivered" -> 3
            "ready" -> if (isDelivery) 1 else 2
            "delivering" -> 2
            "cancelled" -> -1
            else -> 0
        }
        
        if (step > -1) {
            binding.orderStepView.visibility = View.VISIBLE
            binding.orderStepView.updateStep(step, details.isDelivered())
        } else {
            binding.orderStepView.visibility = View.GONE
        }
        
        // The delay is whatever remains of the cancellation window after updatedAt, floored at
        // zero; for example, a 600000 ms period with 240000 ms elapsed gives 360000 ms, logged as
        // 6 minutes.
        val elapsedTime = System.currentTimeMillis() - details.updatedAt()
        val waitTime = if (cancellationPeriod > elapsedTime) cancellationPeriod - elapsedTime else 0L
        cancelHideHandler.postDelayed({ binding.cancelButton.visibility = View.GONE }, waitTime)
        Logger.d("hide cancel button after %d minutes", TimeUnit.MILLISECONDS.toMinutes(waitTime))
    }
    
    /**
     * Public entry point that reloads using the same intent extras.
     */
    fun reload() = loadOrder()

    /**
     * Repeat progress goes through BaseActivity's loading, not the view state manager.
     */
    override fun showRepeatProgress() = showLoading()

    /**
     * super<BaseActivity> is needed because this class overrides hideLoading with the
     * state-manager version.
     */
    override fun hideRepeatProgress() = super<BaseActivity>.hideLoading()

    /**
     * Progress is hidden first; if no order is loaded, the method returns without opening the
     * cart.
     */
    override fun onOrderRepeated() {
        hideRepeatProgress()
        startActivity(Intent(this, CartActivity::class.java).putExtra("PARAM_REPEAT_ORDER_ID", order?.id ?: return))
    }

    /** The orders list that started this screen for a result reloads. */
    override fun onOrderChanged(deleted: Boolean) {
        hideRepeatProgress()
        setResult(RESULT_OK)
        // A deletion closes the screen; any other change reloads the order.
        if (deleted) finish() else loadOrder()
    }

    override fun onDestroy() {
        // Pending hide callbacks are removed before the presenter detaches, so none runs against
        // the destroyed views.
        cancelHideHandler.removeCallbacksAndMessages(null)
        presenter.detachView()
        super.onDestroy()
    }
}
