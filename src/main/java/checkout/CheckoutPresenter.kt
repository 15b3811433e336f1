/*
 * Runs the checkout screen. It loads the region, validates the cart on the server and draws the
 * summary from the current calculation, the order details in AppPreferences and the client's
 * points. Every request goes through deliver, and every change to order details goes through
 * details. Placing an order clears the cart, drops the promo codes and resets per-order details; a
 * refused order may carry new prices into the menu store.
 */
package checkout

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import app.dispatch.DispatchTask
import base.BasePresenter
import bonus.BonusSummary
import cart.Cart
import cart.CartManager
import cart.OrderSummary
import carts.reloadEntries
import carts.requestBody
import carts.useCalculator
import certificate.CertificateView
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.entity.OrderDetails
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.ui.addresspicker.AddressPickerActivity
import com.telvavik.deliveryguru.ui.checkout.CheckoutActivity
import com.telvavik.deliveryguru.ui.checkout.paymentmethod.PaymentMethodActivity
import com.telvavik.deliveryguru.ui.onlinepayment.OnlinePaymentActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.AppSchedulers
import com.telvavik.deliveryguru.utils.ValueUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import java.math.BigDecimal
import logging.Logger
import network.Api
import network.ApiException
import picker.PickerMode
import repository.CartRepository
import repository.CartUpdate
import repository.OrderRepository
import repository.RegionRepository

/** Checkout: loads the region and the checked cart, keeps the order details, and places the order. */
class CheckoutPresenter(
    private val cartManager: CartManager,
    private val cartRepository: CartRepository,
    private val regionRepository: RegionRepository,
    private val orderRepository: OrderRepository,
    private val api: Api,
) : BasePresenter<CheckoutView>() {
    /**
     * Set by loadData or refreshRegion; refreshSummary and onDeliveryTimeClicked do nothing while
     * it is null.
     */
    private var region: Region? = null
    /**
     * The order from the last successful createOrder, which requestPayment and cancelPayment need.
     */
    private var lastOrder: Order? = null
    /**
     * Time of the last back press; its start value of 0 makes the first press always only warn.
     */
    private var backPressedAt = 0L

    /**
     * Null when the view is not an Activity. In that case open starts nothing, and the address and
     * pickup handlers require it to be non-null.
     */
    private val activity get() = view as? Activity

    /**
     * Subscribes on io, delivers on the main thread and keeps the subscription in disposables.
     */
    private fun <T : Any> Single<T>.deliver(onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
        disposables.add(subscribeOn(AppSchedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError))
    }

    private fun details(change: OrderDetails.() -> Unit) {
        // Reads the stored details, changes them in place and stores them again.
        AppPreferences.orderDetails = AppPreferences.orderDetails.apply(change)
    }

    /** A cart the server refuses sends the user back to the cart with the error. */
    fun loadData() {
        regionRepository.get().deliver({ region ->
            this.region = region
            view?.onRegionChanged(region)
            // Validation starts only after the region has arrived. Warnings are shown, but the
            // summary is still redrawn.
            api.validateCart(cartManager.requestBody()).deliver({ response ->
                if (response.warnings.isNotEmpty()) view?.onCartInvalid(response)
                refreshSummary()
            }, { view?.onValidationError(it) })
        }, { view?.onError(it) })
    }

    /** Until loadData has the region there is nothing to show. The certificate pays first, then the points written off. */
    fun refreshSummary() {
        val region = region ?: return
        val calculation = cartManager.currentCalculation()
        val details = AppPreferences.orderDetails
        // The certificate covers at most the total: a balance of 300 against a total of 1000 uses
        // 300, and a balance of 1500 uses 1000.
        val certificate = details.certificate?.balance?.min(calculation.total) ?: BigDecimal.ZERO
        val left = calculation.total.subtract(certificate)
        val balance = AppPreferences.startup?.client?.points ?: 0f
        // Points cover what the certificate left and never go below 0: a balance of 900 with 700
        // left writes off 700.
        val writeOff = minOf(balance, left.toFloat()).coerceAtLeast(0f)
        val bonus = BonusSummary(writeOff, calculation.bonusPoints, balance, balance, AppPreferences.regionSettingsOrDefault.pointsSettings.enabled, details.usingPoints && writeOff > 0f)
        // Going through the float's string keeps 0.1f as 0.1 instead of its binary expansion. With
        // a total of 1000, a certificate of 300 and 700 written off, the total is 0.
        val total = if (bonus.applied) left.subtract(BigDecimal(writeOff.toString())) else left
        val (unavailable, available) = cartManager.items.partition { it.dish.unavailable }
        view?.showCart(Cart(calculation, available, emptyList(), unavailable), region)
        view?.showOrderSummary(OrderSummary(calculation.serviceFeePrice, calculation.itemsPrice, certificate, total.max(BigDecimal.ZERO), calculation.deliveryPrice, calculation.discounts, calculation.bonusPoints), region)
        view?.showPriceSummary(bonus)
        view?.showBonusBalance(bonus)
    }

    /** Prices changed on the server: take its calculator again, then reload. */
    fun reloadCheckoutData() {
        api.calculator(cartManager.requestBody()).deliver({ body ->
            cartManager.useCalculator(body)
            loadData()
        }, { view?.onError(it) })
    }

    /** The first back press only warns; a second one within the hint's time leaves. */
    fun onBackPressed() {
        val now = System.currentTimeMillis()
        // E.g. a press 2 s after the previous one leaves; a press 4 s after only warns again,
        // because every press restarts the window.
        if (now - backPressedAt < EXIT_WINDOW_MS) activity?.finish() else view?.showToolbarHint()
        backPressedAt = now
    }

    fun onBindingTermsClicked() = open(Intent(Intent.ACTION_VIEW, Uri.parse(activity?.getString(R.string.sbp_terms_url))))

    fun saveComment(text: String) {
        // Blank text is stored as no comment, and nothing is written when the value is unchanged.
        val comment = text.takeIf { it.isNotBlank() }
        if (AppPreferences.orderDetails.comment != comment) details { this.comment = comment }
    }

    /** Google Pay orders are paid through the payment form, like an online card. */
    fun requestPayment() {
        // Without a placed order there is nothing to pay.
        val order = lastOrder ?: return
        (activity as? CheckoutActivity)?.activityLauncher?.defaultIntent = Intent(activity, OnlinePaymentActivity::class.java)
            .putExtra("PARAM_ORDER_ID", order.id)
            .putExtra("PARAM_PAYMENT_TYPE", order.paymentMethod?.type)
        view?.launchActivity()
    }

    fun cancelPayment() {
        val order = lastOrder ?: return
        // toSingleDefault lets the completion go through deliver; success is only logged.
        api.cancelPayment(order.id).toSingleDefault(order.id).deliver({ Logger.debug("payment of order $it cancelled") }, { view?.onError(it) })
    }

    fun onBonusAppliedChanged(applied: Boolean) {
        details { usingPoints = applied }
        refreshSummary()
    }

    fun resetSbpBinding() {
        details { sbpBinding = null }
        refreshSummary()
    }

    fun onPaymentMethodClicked() = open(Intent(activity, PaymentMethodActivity::class.java))

    fun onDeliveryAddressClicked() = open(AddressPickerActivity.newIntent(activity!!, PickerMode.DELIVERY))

    fun onPickupPointClicked() = open(AddressPickerActivity.newIntent(activity!!, PickerMode.PICKUP))

    fun refreshRegion() {
        regionRepository.get().deliver({
            region = it
            view?.onRegionChanged(it)
        }, { view?.onError(it) })
    }

    /** With another order still on its way, the user confirms first. */
    fun findUncompletedOrders() {
        orderRepository.findUncompletedOrders().deliver({ pending ->
            if (pending) view?.showConfirmDialog(AppPreferences.orderDetails.shippingType == ShippingType.PICKUP) else createOrder()
        }, { view?.onError(it) })
    }

    /** A placed order empties the cart; its expected time goes on to the success screen. */
    fun createOrder() {
        val details = AppPreferences.orderDetails
        // The order details are added to the cart body; if a key appears in both, the details'
        // value wins.
        val body = cartManager.requestBody() + mapOf(
            "paymentType" to details.paymentMethod?.type, "peopleCount" to details.peopleCount, "comment" to details.comment, "desiredAt" to details.desiredAt,
            "certificate" to details.certificate?.code, "usePoints" to details.usingPoints, "changeFor" to details.changeFor, "address" to details.address,
            "pickupPointId" to details.pickupPoint?.id, "createPaymentBinding" to details.createPaymentBinding,
        )
        api.createOrder(body).deliver({ response ->
            val order = response.order
            lastOrder = order
            // The store is cleared, entries are rebuilt and every promo code is updated before
            // updateCart, so updateCart sees an empty cart.
            cartManager.cartStore.clear()
            cartManager.reloadEntries()
            cartRepository.promoCodes.forEach { cartRepository.update(CartUpdate(it, 0)) }
            cartManager.updateCart(true)
            // Per-order fields are reset, while address, payment method and people count stay for
            // the next order.
            details { certificate = null; desiredAt = null; comment = null }
            // The wait, in the units of currentTimeMillis, is passed only when positive; an
            // expected time in the past gives null.
            view?.onOrderCreated(order, order.expectedAt()?.let { it - System.currentTimeMillis() }?.takeIf { it > 0 })
        }, { e ->
            // New prices from the server go into the menu store (DispatchTask kind 13), and the cart takes them up.
            (e as? ApiException)?.calculatedOrder?.let { DispatchTask(it, 13, App.instance.appComponent.menuRepositoryHolder).run(); cartManager.reloadEntries() }
            // Server errors get the order error handling, and anything else shows the generic
            // dialog.
            if (e is ApiException) view?.handleOrderError(e) else view?.showErrorDialog()
        })
    }

    /** Offers "as soon as possible" and the chosen method's next 12 open slots, every intervalMinutes, in region time. */
    fun onDeliveryTimeClicked() {
        // A missing region, shipping type, method or on-time ordering ends here without a dialog.
        val region = region ?: return
        val method = region.getShippingMethod(AppPreferences.orderDetails.shippingType ?: return) ?: return
        // Steps under 15 minutes are raised to 15, which keeps the scan to at most 672 candidates.
        val step = (method.orderOnTime ?: return).intervalMinutes.coerceAtLeast(15)
        // E.g. at 12:07:31 with a step of 30, the first slot is 12:37.
        val start = ValueUtils.nowAt(region.utcOffset).withSecondOfMinute(0).withMillisOfSecond(0).plusMinutes(step)
        // Scans a week of candidates (336 with a step of 30) and keeps the first 12 that fall
        // inside the method's working hours.
        val slots = generateSequence(start) { it.plusMinutes(step) }.take(7 * 24 * 60 / step)
            .filter { method.workingHoursMap()[it.dayOfWeek]?.isWorking(it) == true }.take(12).toList()
        val context = activity ?: return
        val labels = listOf(context.getString(R.string.common_checkout_delivery_average_unknown_label)) + slots.map { it.toString("EEE dd MMM, HH:mm") }
        // Item 0 means as soon as possible; item 3 stores slots[2] in epoch seconds.
        AlertDialog.Builder(context).setItems(labels.toTypedArray()) { _, which ->
            details { desiredAt = if (which == 0) null else slots[which - 1].millis / 1000 }
            view?.onRegionChanged(region)
        }.show()
    }

    fun applyCertificate(code: String) {
        // Results reach a view only if it implements CertificateView; animateMessage is always
        // true here.
        api.applyCertificate(mapOf("code" to code)).deliver({ (view as? CertificateView)?.onCertificateApplied(it, true) },
            { (view as? CertificateView)?.showCertificateError(it) })
    }

    fun removeCertificate() {
        details { certificate = null }
        refreshSummary()
    }

    private fun open(intent: Intent) {
        activity?.startActivity(intent)
    }

    companion object {
        /**
         * Window in milliseconds for the second back press.
         */
        private const val EXIT_WINDOW_MS = 3000L
    }
}
