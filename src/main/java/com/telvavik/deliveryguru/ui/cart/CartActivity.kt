/*
 * Runs the cart screen. It shows the cart's items, a price breakdown, the applied discounts and a
 * promo code field, and it decides when checkout opens. onCreate wires the views and listeners,
 * subscribes the presenter, can rebuild the cart from an order being repeated, and asks for a
 * first validation result. The presenter then calls back through the CartView methods such as
 * renderCart, setRegion, onValidationResult and handleError. onValidationResult either opens
 * checkout or shows a dialog for missing shipping methods, warnings or an API error. The
 * recurrentOrder and orderRepeated flags survive recreation through the saved state bundle, and
 * the cart is persisted on every onStop.
 */
package com.telvavik.deliveryguru.ui.cart

import androidx.core.view.isVisible
import app.notifications.DismissAction
import androidx.core.view.updateLayoutParams
import com.telvavik.deliveryguru.App
import network.ApiException
import base.BaseActivity
import cart.Cart
import carts.CartAction
import carts.CartConsumer
import cart.CartManager
import cartscreen.CartClickListener
import cartscreen.CartItemContext
import cartscreen.CartManagerAdapter
import cartscreen.CartPresenter
import cartscreen.CartView
import cartscreen.DiscountItem
import app.callbacks.ActionConsumer
import cartscreen.ItemCountAction
import cartscreen.PresenterAction
import cartscreen.PromoEditorActionListener
import cartscreen.PromoTouchListener
import cartscreen.RecommendedListener
import androidx.core.content.ContextCompat
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import dialogs.DialogBuilder as AlertDialogBuilder
import dialogs.DialogBuilder
import dialogs.DialogManager
import dialogs.DialogBuilder as WarningDialogBuilder
import errors.ErrorMessageMapper
import formatting.PriceFormatter
import helpers.Utilities
import renvetro.ClickDispatcher
import listeners.RepeatOrderCartFill
import listeners.PromoScrollRunnable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import numbers.isPositive
import orders.OrderItemsSupplier
import orders.SupplierFunction
import io.reactivex.rxjava3.core.Single as ValueSource
import repeatorder.OrderCallable
import com.telvavik.deliveryguru.utils.AppSchedulers as BackgroundSchedulers
import insets.EdgeToEdgeHelper
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.telvavik.deliveryguru.data.api.models.CartValidationResponse
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.databinding.ActivityCartBinding
import com.telvavik.deliveryguru.databinding.ViewDiscountBinding
import com.telvavik.deliveryguru.entity.OrderDetails
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.ui.checkout.CheckoutActivity
import com.telvavik.deliveryguru.utils.ToolbarMessage
import com.telvavik.deliveryguru.utils.DiscountFormatter
import com.telvavik.deliveryguru.utils.BonusFormatter
import com.telvavik.deliveryguru.utils.AnalyticsTracker
import com.telvavik.deliveryguru.utils.AppSchedulers
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.LocaleResources
import java.math.BigDecimal
import java.util.ArrayList
import java.util.LinkedHashMap
import javax.inject.Inject

/**
 * Implements CartView so the injected presenter can push cart contents, validation responses,
 * promo results and errors into this screen.
 */
class CartActivity : BaseActivity(3), CartView {
    lateinit var binding: ActivityCartBinding

    /**
     * Price summary views are looked up by id in onCreate, not read from the binding. renderCart
     * writes to them, so they must be assigned before the presenter first renders.
     */
    lateinit var bonusExpectedView: TextView
    lateinit var itemsPriceView: TextView
    lateinit var discountPriceView: TextView
    lateinit var totalPriceView: TextView

    @Inject
    lateinit var presenter: CartPresenter
    /**
     * Built in onCreate over the injected cartManager. renderCart replaces its items, and the
     * checkout and default branches of onActivityResult refresh it.
     */
    lateinit var cartListAdapter: CartManagerAdapter
    @Inject
    lateinit var resourceManager: LocaleResources
    @Inject
    lateinit var cartManager: CartManager

    /**
     * Holds -1 when the intent carries no repeated order. A value of 0 or more starts the
     * repeat-order restore in onCreate and enables the hint in showMinOrderHint.
     */
    private var repeatOrderId: Long = -1L
    /**
     * Set by onValidationResult from whether the response has default values. It is reported as
     * isRecurrentOrder 1 or 0 in the checkout analytics event and is kept across recreation.
     */
    private var recurrentOrder = false
    /**
     * Stored in the saved state, so the repeat-order restore runs at most once across recreations
     * of the same screen.
     */
    private var orderRepeated = false
    /**
     * Filled by setRegion. openCheckout dereferences it with !!, so setRegion must have been
     * called before checkout opens.
     */
    private var selectedRegion: Region? = null

    /**
     * Starts true because onCreate already requests validation. The first onResume only clears the
     * flag, and later resumes request validation again.
     */
    private var skipResumeRefresh = true
    /**
     * When true, the next renderCart clears it and posts a PromoScrollRunnable to the scroll view
     * after 300 ms.
     */
    internal var pendingScroll = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On a first launch the bundle is null, so both flags become false.
        recurrentOrder = savedInstanceState?.getBoolean(STATE_IS_RECURRENT_ORDER) ?: false
        orderRepeated = savedInstanceState?.getBoolean(STATE_ORDER_REPEATED) ?: false
        binding = ActivityCartBinding.inflate(layoutInflater)
        binding.let { b ->
            setContentView(b.root)
            EdgeToEdgeHelper.applyInsets(b.root, false)
            totalPriceView = findViewById(2131297331)
            itemsPriceView = findViewById(2131296967)
            bonusExpectedView = findViewById(2131296409)
            discountPriceView = findViewById(2131296623)
            b.summary.vatMessage.run {
                // The VAT message row is shown only when the stored message text is non-empty.
                visibility = if (AppPreferences.vatMessage.isNotEmpty()) View.VISIBLE else View.GONE
                text = AppPreferences.vatMessage
            }

            findViewById<Toolbar>(2131297327).run {
                setSupportActionBar(this)
                setNavigationIcon(2131165408)
                setNavigationOnClickListener(CartClickListener(this@CartActivity, 1))
            }

            b.recommendedView.setListener(RecommendedListener(this@CartActivity))

            // The presenter is subscribed before the repeat-order task below adds its disposable
            // to presenter.disposables.
            presenter.subscribe()
            repeatOrderId = intent.getLongExtra("PARAM_REPEAT_ORDER_ID", -1L)
            // The restore runs only for an id of 0 or more when no earlier instance has run it.
            // For example, id 42 on first launch runs it once; after a rotation orderRepeated is
            // restored as true and it is skipped. The flag is set before the work starts.
            if (repeatOrderId > -1L && !orderRepeated) {
                orderRepeated = true
                // Rebuilds the cart from the order being repeated
                val cartPresenter = presenter
                val orderId = repeatOrderId
                val interactor = cartPresenter.repeatOrderInteractor
                val repository = interactor.orderRepository
                // Loads the order by id on subscription, then flat-maps it to that order's items
                // through the same repository.
                val orderSource = Single.fromCallable(OrderCallable(repository, orderId, 2))
                val itemsSource = orderSource.flatMap(SupplierFunction(4, OrderItemsSupplier(repository, orderId, 0)))
                // Pairs the order's items with a menu load(false). Both must succeed before the
                // cart is filled.
                val combined = ValueSource.zip(
                    itemsSource,
                    interactor.menuSource.load(false),
                    com.mapbox.maps.module.telemetry.SmallCallbacks(22)
                )
                // The zipped result is mapped through RepeatOrderCartFill. The save CartAction on
                // the interactor's cart manager runs only after that fill completes, because of
                // andThen.
                val restore = Completable.fromSingle(combined.map(ActionConsumer(11, RepeatOrderCartFill(20, interactor))))
                val save = Completable.fromAction(CartAction(interactor.cartManager, 0))
                // The whole chain runs on the io scheduler, and its completion is delivered on the
                // main thread to PresenterAction.
                val task = restore.andThen(save).subscribeOn(AppSchedulers.io())
                val mainThread = AndroidSchedulers.mainThread()
                val onComplete = PresenterAction(cartPresenter, 0)
                val observer = task.observeOn(mainThread).subscribe(onComplete, com.mapbox.maps.module.telemetry.SmallCallbacks(4))
                // The subscription is held in the presenter's disposables, so its lifetime follows
                // the presenter's.
                cartPresenter.disposables.add(observer)
            }
            b.orderButton.setOnClickListener(CartClickListener(this@CartActivity, 0))

            cartListAdapter = CartManagerAdapter(cartManager, RecommendedListener(this@CartActivity))
            b.cartList.adapter = cartListAdapter
            b.cartList.layoutManager = LinearLayoutManager(this@CartActivity, LinearLayoutManager.VERTICAL, false)

            // The catalog is fetched only on a fresh creation, not after recreation. It is fetched
            // on the background io scheduler and passed on the main thread to a CartConsumer over
            // the manager from the app component provider.
            if (savedInstanceState == null) {
                val manager = App.instance.appComponent.cartManagerProvider.get()
                val source = App.instance.appComponent.catalogRepository().fetch()
                    .subscribeOn(BackgroundSchedulers.io)
                val mainThread = AndroidSchedulers.mainThread()
                val consumer = ActionConsumer(0, CartConsumer(manager, 3))
                source.observeOn(mainThread).subscribe(consumer, com.mapbox.maps.module.telemetry.SmallCallbacks(4))
            }
            b.promoApplyButton.setOnClickListener(CartClickListener(this@CartActivity, 2))

            b.promoInput.run {
                setOnTouchListener(PromoTouchListener(this@CartActivity))
                setOnEditorActionListener(PromoEditorActionListener(this@CartActivity))
            }

            // The promo block is hidden when the region's promo code settings are disabled.
            b.promoContainer.visibility =
                if (!AppPreferences.regionSettingsOrDefault.promoCodesSettings.enabled) View.GONE else View.VISIBLE

            // This is the first validation request. The answer arrives through onValidationResult
            // or handleError.
            presenter.getValidationResult()
        }
    }

    override fun onResume() {
        super.onResume()
        // Skips only the resume that directly follows onCreate, so validation is not requested
        // twice on launch.
        if (skipResumeRefresh) {
            skipResumeRefresh = false
            return
        }
        presenter.getValidationResult()
    }

    /**
     * Persists both flags so a recreated screen neither repeats the order restore again nor loses
     * its recurrent status.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_IS_RECURRENT_ORDER, recurrentOrder)
        outState.putBoolean(STATE_ORDER_REPEATED, orderRepeated)
    }

    override fun onStop() {
        super.onStop()
        // The cart is persisted on every stop, including when checkout is opened on top of this
        // screen.
        cartManager.persist()
    }

    override val titleResId: Int get() = 2131886202

    /**
     * Shows the message with one dismiss button.
     */
    override fun showErrorDialog(message: String) {
        DialogManager.showDialog(
            dialogManager,
            AlertDialogBuilder(this).run {
                iconRes = 2131165474
                this.message = message
                addButton(2131886581, DismissAction(9))
                build()
            }
        )
    }

    /**
     * The plural form of count is inserted into the message text. For example, count 3 picks the
     * "3 items" style plural string. Each of the two buttons carries its own ItemCountAction code.
     */
    override fun showItemCountDialog(count: Int) {
        val quantity = resources.getQuantityString(2131755010, count, count)
        val message = getString(2131886653, quantity)

        DialogManager.showDialog(
            dialogManager,
            AlertDialogBuilder(this).run {
                iconRes = 2131165474
                this.message = message
                addButton(2131886292, ItemCountAction(this@CartActivity, 3))
                addButton(2131886255, ItemCountAction(this@CartActivity, 4))
                build()
            }
        )
    }

    /**
     * Shows the updated cart and its price summary
     */
    override fun renderCart(cart: Cart, region: Region) {
        val calculation = cart.calculation
        val total = calculation.total
        // Despite its name, oldPrice holds the service fee price. It drives the service fee row
        // further down.
        val oldPrice = calculation.serviceFeePrice
        val vatPrice = calculation.vatPrice
        val discounts = calculation.discounts
        val itemsPrice = calculation.itemsPrice

        // The items price line is shown only when total differs from itemsPrice. For example,
        // items 1000 with total 900 shows both lines; with equal values only the total is visible.
        val hasDiscount = total != itemsPrice
        binding.summary.oldPriceContainer.isVisible = hasDiscount
        itemsPriceView.isVisible = hasDiscount

        val formattedDiscount = DiscountFormatter.formatTotal(this, discounts)
        // The discount label and value appear only when the formatted discount total is non-empty.
        val hasOptimizationDiscount = formattedDiscount.isNotEmpty()
        binding.summary.optimizedPriceLabel.isVisible = hasOptimizationDiscount
        binding.summary.optimizedPriceLabel.text = DiscountFormatter.formatLabel(discounts)
        discountPriceView.isVisible = hasOptimizationDiscount
        discountPriceView.text = formattedDiscount

        itemsPriceView.text = PriceFormatter.format(this, itemsPrice)
        totalPriceView.text = PriceFormatter.format(this, total)

        val pointsSettings = AppPreferences.regionSettingsOrDefault.pointsSettings
        val bonusExpected = calculation.bonusPoints
        // The bonus row needs both region points enabled and more than 0 points. For example, 0
        // points or disabled points hide the view and its row.
        if (pointsSettings.enabled && bonusExpected > 0f) {
            bonusExpectedView.text = BonusFormatter.format(bonusExpected)
            bonusExpectedView.visibility = View.VISIBLE
            binding.summary.bonusRow.visibility = View.VISIBLE
        } else {
            bonusExpectedView.visibility = View.GONE
            binding.summary.bonusRow.visibility = View.GONE
        }

        // The VAT label and value are shown only for a positive VAT price, although the value text
        // is set in either case.
        val withVat = vatPrice.isPositive()
        binding.summary.vatLabel.visibility = if (withVat) View.VISIBLE else View.GONE
        binding.summary.vatValue.visibility = if (withVat) View.VISIBLE else View.GONE

        binding.summary.vatValue.text = PriceFormatter.format(this, vatPrice)

        val orderDetails = AppPreferences.orderDetails
        // A missing shipping type in the stored order details is treated as DELIVERY when picking
        // the region's service fee entry.
        val shipping = region.getServiceFee(orderDetails.shippingType ?: ShippingType.DELIVERY)

        // The fee row is visible only for a positive fee. The info icon appears only when the fee
        // has a description, and its click is dispatched with that fee.
        binding.summary.serviceFeeRow.visibility = if (oldPrice.isPositive()) View.VISIBLE else View.GONE
        binding.summary.serviceFeeName.text = shipping.name
        binding.summary.serviceFeePrice.text = PriceFormatter.format(this, oldPrice)

        binding.summary.serviceFeeInfo.run {
            visibility = if (shipping.description.isNotEmpty()) View.VISIBLE else View.GONE
            setOnClickListener(ClickDispatcher(this@CartActivity, 27, shipping))
        }

        binding.orderButton.calculatorResult = calculation

        // Regular items are flagged false and promo items true. Regular items come first in the
        // adapter list, and refresh is called after the list is replaced.
        val cartItems = cart.items.map {
            CartItemContext(it, false, PriceFormatter.formatPortion(resourceManager, region, it.product.portion))
        }

        val promoItems = cart.promoItems.map {
            CartItemContext(it, true, PriceFormatter.formatPortion(resourceManager, region, it.product.portion))
        }

        cartListAdapter.items = cartItems + promoItems

        cartListAdapter.refresh()

        // The flag is consumed here, so the promo scroll happens once per request. The 300 ms
        // delay lets the list update first.
        if (pendingScroll) {
            pendingScroll = false

            binding.scrollView.postDelayed(PromoScrollRunnable(21, this), 300)
        }
    }

    /**
     * Rebuilds the discount chips from scratch. Every discount inflates one chip into the
     * container; the first gets no start margin and the rest get 8 dp converted to pixels. Each
     * delete click is dispatched with its own discount.
     */
    override fun showAppliedDiscounts(appliedDiscounts: ArrayList<DiscountItem>) {
        binding.discountsContainer.removeAllViews()
        appliedDiscounts.forEachIndexed { index, discount ->
            val marginStart = if (index == 0) 0 else EdgeToEdgeHelper.dpToPx(8)
            ViewDiscountBinding.inflate(layoutInflater, binding.discountsContainer, true).apply {
                root.updateLayoutParams<ViewGroup.MarginLayoutParams> { this.marginStart = marginStart }
                tvDiscountName.text = discount.name
                ivDeleteDiscount.setOnClickListener(ClickDispatcher(this@CartActivity, 26, discount))
            }
        }
    }

    override fun showPromoResult(promoCode: String, success: Boolean) {

        // The success and failure messages are different strings, each formatted with the entered
        // code.
        val message = if (success) {
            getString(2131886649, promoCode)
        } else {
            getString(2131886648, promoCode)
        }

        DialogManager.showDialog(
            dialogManager,
            AlertDialogBuilder(this).run {
                iconRes = 2131165483
                this.message = message
                addButton(2131886292, ItemCountAction(this@CartActivity, 10))
                addButton(2131886255, ItemCountAction(this@CartActivity, 0))
                build()
            }
        )
    }

    /**
     * Reports a checkout analytics event, then starts CheckoutActivity for REQUEST_CHECKOUT;
     * onActivityResult handles the result. The intent carries no extras.
     */
    fun openCheckout() {
        val intent = Intent(this@CartActivity, CheckoutActivity::class.java)
        val isRecurrent = if (recurrentOrder) 1 else 0
        val dataInfo = AppPreferences.orderDetails.dataInfo
        // Profile data maps to 1, history to 0 and custom to -1. Any other value, including null,
        // maps to 0.
        val isAutoFilled = when (dataInfo) {
            OrderDetails.DataInfo.PROFILE -> 1
            OrderDetails.DataInfo.HISTORY -> 0
            OrderDetails.DataInfo.CUSTOM -> -1
            else -> 0
        }
        val isAddressChecked = 0

        val cartTotal = cartManager.currentCalculation().total
        // The minimum starts from the region's delivery method minOrderPrice. A stored address
        // replaces it with its minDeliveryPrice when the shipping type is DELIVERY. With no
        // minimum the total is compared to 0. For example, total 800 against a minimum of 1000
        // gives true.
        val isPickupOnlyOrder = with(AppPreferences.orderDetails) {
            val shippingMethod = selectedRegion!!.getShippingMethod(ShippingType.DELIVERY)
            var minSum = shippingMethod?.minOrderPrice
            address?.let {
                if (shippingType == ShippingType.DELIVERY) {
                    minSum = it.minDeliveryPrice
                }
            }
            cartTotal < (minSum ?: BigDecimal.valueOf(0))
        }

        val cartManager = cartManager
        val discounts = cartManager.currentCalculation().discounts
        // Only the first discount is reported. With no discounts, isDiscountAvailable is 0 and the
        // percent and name keys are left out.
        val appliedDiscount = discounts.firstOrNull()

        AnalyticsTracker.logEvent("checkout screen opened", LinkedHashMap<String, Any?>().apply {
                                        put("isRecurrentOrder", isRecurrent)
                                        put("isAutoFilled", isAutoFilled)
                                        put("isAddressChecked", isAddressChecked)
                                        put("isPickupOnlyOrder", if (isPickupOnlyOrder) 1 else 0)
                                        put("MenuItemQuantity", cartManager.items.size)
                                        put("ServingQuantity", cartManager.totalQuantity())
                                        put("Sum", cartManager.currentCalculation().total)
                                        put("isDiscountAvailable", if (appliedDiscount != null) 1 else 0)
                                        appliedDiscount?.let {
                                            put("DiscountPercent", it.percent)
                                            put("DiscountName", it.name)
                                        }
                                    })

        startActivityForResult(intent, REQUEST_CHECKOUT)
    }

    /**
     * Stored only for openCheckout's minimum order lookup.
     */
    override fun setRegion(region: Region) {
        selectedRegion = region
    }

    override fun showMinOrderHint() {
        // The hint is shown only on a repeat-order screen whose cart was modified. It is anchored
        // to the view id used for the toolbar in onCreate.
        if (repeatOrderId > -1L && cartManager.isModified()) {
            val anchor = findViewById<View>(2131297327)
            ToolbarMessage(this, anchor)
                .apply {
                    message = getString(2131886394)
                    iconRes = 2131165397
                    listener = com.mapbox.maps.module.telemetry.SmallCallbacks(19)
                }.show()
        }
    }

    override fun onValidationResult(response: CartValidationResponse) {

        // The order button is enabled and coloured only while the cart holds at least one unit.
        recurrentOrder = response.defaultValues != null
        binding.orderButton.run {
            isEnabled = cartManager.totalQuantity() > 0
            setBackgroundColor(
                if (cartManager.totalQuantity() > 0) {
                    ContextCompat.getColor(this@CartActivity, 2131034449)
                } else {
                    ContextCompat.getColor(this@CartActivity, 2131034195)
                }
            )
        }

        // Shipping checks run only for a response with no warnings and no API exception. With
        // neither method there is a dismiss-only dialog. A selected method that is missing gives a
        // dialog with an action button and a dismiss button. Otherwise checkout opens and the
        // method returns early.
        if (response.warnings.isEmpty() && response.apiException == null) {
            val shippingMethods = response.shippingMethods
            val deliveryMethod = shippingMethods?.delivery
            val pickupMethod = shippingMethods?.pickup

            if ((deliveryMethod == null) && (pickupMethod == null)) {
                DialogManager.showDialog(
                    dialogManager,
                    AlertDialogBuilder(this@CartActivity).run {
                        orientation = DialogBuilder.VERTICAL
                        iconRes = 2131165472
                        messageRes(2131886281)
                        addButton(2131886581, DismissAction(9))
                        build()
                    }
                )
            } else if ((AppPreferences.orderDetails.shippingType == ShippingType.DELIVERY) && (null == deliveryMethod)) {
                DialogManager.showDialog(
                    dialogManager,
                    AlertDialogBuilder(this@CartActivity).run {
                        orientation = DialogBuilder.VERTICAL
                        iconRes = 2131165472
                        messageRes(2131886281)
                        addButton(2131886609, ItemCountAction(this@CartActivity, 1))
                        addButton(2131886292, DismissAction(9))
                        build()
                    }
                )
            } else if ((AppPreferences.orderDetails.shippingType == ShippingType.PICKUP) && (null == pickupMethod)) {
                DialogManager.showDialog(
                    dialogManager,
                    AlertDialogBuilder(this@CartActivity).run {
                        orientation = DialogBuilder.VERTICAL
                        iconRes = 2131165472
                        messageRes(2131886640)
                        addButton(2131886717, ItemCountAction(this@CartActivity, 2))
                        addButton(2131886292, DismissAction(9))
                        build()
                    }
                )
            } else {
                openCheckout()
                return
            }
        }

        // Only the first warning is shown. A total_sum_changed warning also invalidates the
        // presenter's cart state before the dialog appears.
        response.warnings.firstOrNull()?.let { warning ->
            if (warning.code == WARNING_CART_SUM_CHANGED) {
                presenter.cartState.invalidate()
            }

            WarningDialogBuilder(this).run {
                title = warning.title
                description = warning.description
                setPositiveButton(2131886253, ItemCountAction(this@CartActivity, 8))
                setNegativeButton(2131886157, ItemCountAction(this@CartActivity, 9))
                show(this@CartActivity)
            }
        }

        response.apiException?.let { handleError(it) }

        // Every path except opening checkout ends by requesting validation again.
        presenter.getValidationResult()
    }

    override fun handleError(throwable: Throwable) {
        val t = throwable
        // Throwables other than ApiException are ignored. An ApiException first invalidates the
        // cart state.
        if (t !is ApiException) return

        presenter.cartState.invalidate()

        // The branch is chosen by the enum ordinal, so reordering the error type constants changes
        // which dialog each error gets.
        when (t.errorType.ordinal) {
            13, 15 -> {
                // Ordinals 13 and 15 show only a top snackbar with the mapped title, not a dialog.
                topSnackBarManager.show(
                    0L,
                    (topSnackBarManager.mapper as ErrorMessageMapper).map(throwable).title as String
                )
            }

            17 -> {
                dialogManagerHolder().showApiError(t, getString(2131886581), false, ItemCountAction(this, 6))
            }

            31 -> {
                // Ordinal 31 shows a warning dialog built from the mapper's title and description,
                // with a dismiss button.
                val info = errorMapper().describe(t)
                WarningDialogBuilder(this).run {
                    title = info.title as String
                    description = info.description as String
                    setPositiveButton(2131886157, DismissAction(9))
                    show(this@CartActivity)
                }
            }

            32 -> {
                val s = getString(2131886691)
                dialogManagerHolder().showApiError(t, s, false, ItemCountAction(this, 5))
            }

            else -> {
                val defaultMessage = getString(2131886253)
                // The default case passes true where the other showApiError calls pass false, and
                // it uses its own ItemCountAction code.
                dialogManagerHolder().showApiError(t, defaultMessage, true, ItemCountAction(this, 7))
            }
        }
    }

    override fun clearPromoInput() {
        // Clears the promo text and puts focus back in the field for a new entry.
        binding.promoInput.text?.clear()
        binding.promoInput.requestFocus()
    }

    @Suppress("DEPRECATION")
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CHECKOUT -> {
                when (resultCode) {
                    // A successful checkout closes the cart.
                    RESULT_OK -> {
                        finish()
                    }

                    // Result code 1 carries a JSON-serialized ApiException in
                    // EXTRA_VALIDATION_EXCEPTION. It is parsed with the app's Gson and routed
                    // through handleError.
                    1 -> {
                        val errorJson = data?.extras?.getString("EXTRA_VALIDATION_EXCEPTION")
                        val exception = Utilities.fromJson(
                            App.instance.appComponent.gson(),
                            errorJson,
                            ApiException::class.java
                        ) as ApiException?
                        handleError(exception!!)
                    }
                }

                super.onActivityResult(requestCode, resultCode, data)
                cartListAdapter.refresh()
            }

            // Request 83 reports modifier edits to the presenter only on RESULT_OK, and this
            // branch neither calls super nor refreshes the adapter.
            83 -> {
                if (resultCode == RESULT_OK) {
                    presenter.onModifiersEdited()
                }
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
                cartListAdapter.refresh()
            }
        }

        // Validation is requested after every result, including right after finish() on a
        // successful checkout.
        presenter.getValidationResult()
    }

    companion object {
        /**
         * This is the request code openCheckout starts checkout with and onActivityResult matches
         * on.
         */
        internal const val REQUEST_CHECKOUT = 0x03

        private const val STATE_IS_RECURRENT_ORDER = "STATE_IS_RECURRENT_ORDER"
        private const val STATE_ORDER_REPEATED = "STATE_ORDER_REPEATED"
        /**
         * Compared against warning.code in onValidationResult to decide whether the cart state is
         * invalidated.
         */
        private const val WARNING_CART_SUM_CHANGED = "total_sum_changed"
    }
}
