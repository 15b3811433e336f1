/*
 * Shows the payment methods offered for the current order, lets the user pick one and saves the
 * choice into AppPreferences.orderDetails. onCreate shows a loading state and calls
 * presenter.load(); showPaymentMethods then builds a MethodSelection for each offered method and
 * adds it to methodButtons. Clicks go through selectButton, which marks one entry and stores it in
 * selectedButton. Back or the up arrow calls submitSelection, which may stop at an email dialog,
 * then writes the card, binding or change amount into the order and logs the change. region and
 * selectedButton are set only in showPaymentMethods, so saving needs that call to have run first.
 */
package com.telvavik.deliveryguru.ui.checkout.paymentmethod

import C0.ResourceMessage
import H3.BindingsList
import androidx.core.widget.TextViewCompat as ViewStyles
import insets.EdgeToEdgeHelper
import P5.PriceRequest
import viewstate.ViewStateManager
import Y5.PaymentMethodsBinding
import android.os.Bundle
import android.support.v4.media.session.BundleHelper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.PaymentMethod
import com.telvavik.deliveryguru.data.api.models.Profile
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.ui.widget.PaymentMethodButton
import com.telvavik.deliveryguru.utils.AnalyticsTracker
import com.telvavik.deliveryguru.utils.AppPreferences
import dagger.hilt.android.AndroidEntryPoint
import base.BaseActivity
import javax.inject.Inject
import r6.AmountRange
import r6.CardItem
import r6.EmailRequiredDialog
import r6.MethodSelection
import r6.MethodSelectionView
import r6.PaymentMethodPresenter
import r6.PaymentMethodsView
import formatting.PriceFormatter
import pricing.PriceCalculator

@AndroidEntryPoint
class PaymentMethodActivity : BaseActivity(), PaymentMethodsView, MethodSelectionView {

    private lateinit var binding: PaymentMethodsBinding

    @Inject
    lateinit var presenter: PaymentMethodPresenter

    /**
     * Set in showPaymentMethods; submitSelection reads its per-method email rules, so it must be
     * set before any submission.
     */
    lateinit var region: Region

    lateinit var viewStateManager: ViewStateManager

    lateinit var cardsList: BindingsList

    lateinit var sbpBindingsList: BindingsList

    @Inject
    lateinit var googlePaymentRouter: GooglePaymentRouter

    @Inject
    lateinit var priceCalculator: PriceCalculator

    /**
     * Holds one entry per method shown; selectButton scans it, and the Google Pay entry can be
     * appended after the first selection has been made.
     */
    private val methodButtons = ArrayList<MethodSelection>()
    /**
     * Each view's tag holds its change amount as an Int, which updateChangeForSelection and
     * submitSelection compare and read back.
     */
    private val changeForViews = ArrayList<TextView>()

    /**
     * True when the profile email is non-empty; submitSelection checks it against the region's
     * email rules.
     */
    var hasEmail: Boolean = false

    /**
     * Written only by selectButton; handleBack checks isInitialized because it stays unset until
     * showPaymentMethods has run.
     */
    private lateinit var selectedButton: MethodSelection
    /**
     * Keeps the finish flag of a submission halted by the email dialog.
     */
    var pendingFinish: Boolean = false

    override val titleResId: Int = 2131886627

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = PaymentMethodsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        EdgeToEdgeHelper.applyInsets(binding.root, false)
        setSupportActionBar(binding.toolbar)
        // Only binding.nested is swapped with the progress bar; it stays hidden until
        // showPaymentMethods calls showContent.
        viewStateManager = ViewStateManager(binding.progressBar, arrayOf<View>(binding.nested))
        viewStateManager.showLoading(false)
        binding.toolbar.setNavigationIcon(R.drawable.ic_back)

        presenter.load()
    }

    override fun showPaymentMethods(
        profile: Profile,
        region: Region
    ) {
        this.region = region
        hasEmail = profile.email.isNotEmpty()
        viewStateManager.showContent()

        val methods = AppPreferences.shippingMethods
        val orderDetails = AppPreferences.orderDetails
        // The method list depends on the order's shipping type, defaulting to DELIVERY; with no
        // stored shipping methods the list is empty and every fixed section below is hidden.
        val methodList =
            methods?.paymentMethods(orderDetails.shippingType ?: ShippingType.DELIVERY)
                ?: emptyList()

        // Methods flagged isOther get a generic inflated button in binding.other and no target
        // panel.
        val otherMethods: List<PaymentMethod> = methodList.filter { it.isOther }
        for (method in otherMethods) {
            val button =
                this.layoutInflater.inflate(R.layout.simple_payment_item, binding.other, false)
                    .also { binding.other.addView(it) }
                    .findViewById<PaymentMethodButton>(R.id.button)
                    .also { it.setTitle(method.name) }

            button.setOnClickListener { selectButton(method.type) }
            methodButtons += MethodSelection(this, method, button, null)
        }

        methodList.find { it.type == "cash" }?.let { method ->
            binding.cash.setTitle(method.name)

            val currency = AppPreferences.currency
            val total = priceCalculator.currentResult().total
            // suggested banknotes for change depend on the currency
            val amounts = when (currency.ordinal) {
                0 -> BundleHelper.cashChangeAmounts(
                    total,
                    listOf(50, 100, 200, 500, 1000, 2000, 5000),
                    listOf(AmountRange(200, 500), AmountRange(2000, 5000))
                )
                1 -> BundleHelper.cashChangeAmounts(
                    total,
                    listOf(5, 10, 20, 50, 100),
                    listOf(AmountRange(20, 50))
                )
                2 -> BundleHelper.cashChangeAmounts(
                    total,
                    listOf(5, 10, 20, 50),
                    listOf(AmountRange(20, 50))
                )
                3 -> BundleHelper.cashChangeAmounts(
                    total,
                    listOf(10, 20, 50, 100, 200),
                    listOf(AmountRange(20, 50))
                )
                4 -> BundleHelper.cashChangeAmounts(
                    total,
                    listOf(20, 50, 100, 200, 500, 1000, 2000, 5000),
                    listOf(AmountRange(20, 50), AmountRange(200, 500), AmountRange(2000, 5000))
                )
                else -> throw NoWhenBranchMatchedException()
            }
            val canSelectChange = amounts.isNotEmpty()
            if (canSelectChange) {
                amounts.forEach {
                    // Stored as an Int tag so updateChangeForSelection's equality test matches the
                    // amount passed in.
                    val value = it.toInt()
                    val textView = this.layoutInflater.inflate(
                        R.layout.simple_text_item, binding.changeFor, false
                    )
                        .also { binding.changeFor.addView(it) } as TextView
                    textView.text = PriceFormatter.formatAmount(this, value.toString())
                    changeForViews.add(textView)
                    textView.tag = value

                    textView.setOnClickListener {
                        updateChangeForSelection(value)
                    }
                }
                // Restores the change amount saved from an earlier visit.
                val changeFor = orderDetails.changeFor
                if (changeFor != null) {
                    updateChangeForSelection(changeFor)
                }
            } else {
                // With no amounts the change panel is hidden and the cash entry gets no target, so
                // selecting cash reveals nothing.
                binding.changeForContainer.visibility = View.GONE
            }
            binding.cash.setOnClickListener { selectButton(method.type) }
            methodButtons += MethodSelection(
                this,
                method,
                button = binding.cash,
                target = if (canSelectChange) binding.changeForContainer else null
            )
        } ?: run {
            // hide cash payment method
            binding.cash.visibility = View.GONE
            binding.changeForContainer.visibility = View.GONE
            binding.cashTitle.visibility = View.GONE
        }

        methodList.find { it.type == "offline_card" }?.let { method ->
            binding.offlineCard.setTitle(method.name)
            binding.offlineCard.setOnClickListener { selectButton(method.type) }
            methodButtons += MethodSelection(
                this,
                method,
                button = binding.offlineCard,
                target = null
            )
        } ?: run {
            // hide offline card payment method
            binding.offlineCard.visibility = View.GONE
            binding.offlineCardTitle.visibility = View.GONE
        }

        // Built even when online cards are not offered, because removeCardView reads its container
        // and a lateinit left unset would throw.
        cardsList = BindingsList(
            binding.cardsContainer,
            dialogManager,
            ResourceMessage(R.string.bindings_remove_card, R.string.card_dialog_cancel)
        ) { id ->
            presenter.removeCard(id)
        }
        methodList.find { it.type == "online_card" }?.let { method ->
            binding.onlineCard.setTitle(method.name)
            // Lists the saved cards and preselects the order's current card.
            cardsList.setItems(
                AppPreferences.userPaymentBindings.cards.map { CardItem(it.id, it.label, it.id) },
                orderDetails.card
            )
            binding.onlineCard.setOnClickListener { selectButton(method.type) }
            methodButtons += MethodSelection(
                this,
                method,
                binding.onlineCard,
                target = binding.cardsContainer
            )
        } ?: run {
            // hide online card payment method
            binding.onlineCard.visibility = View.GONE
            binding.onlineCardTitle.visibility = View.GONE
        }

        // Built regardless of whether sbp is offered, for the same reason as cardsList.
        sbpBindingsList = BindingsList(
            binding.sbpListContainer,
            dialogManager,
            ResourceMessage(
                R.string.sbp_remove_binding,
                R.string.sbp_cancel_request
            )
        ) { id ->
            presenter.removeSbpBinding(id)
        }

        methodList.find { it.type == "sbp" }?.let { method ->
            binding.sbp.setTitle(method.name)
            sbpBindingsList.setItems(
                AppPreferences.userPaymentBindings.sbpBindings.map {
                    CardItem(
                        it.id,
                        it.label,
                        it.bindingId.toString()
                    )
                },
                orderDetails.sbpBinding
            )
            binding.sbp.setOnClickListener { selectButton(method.type) }
            methodButtons += MethodSelection(
                this,
                method,
                binding.sbp,
                target = binding.sbpListContainer
            )
        } ?: run {
            // hide sbp card payment method
            binding.sbp.visibility = View.GONE
            binding.sbpTitle.visibility = View.GONE
        }

        // Restores the previously saved method; with no saved or matching type nothing is marked
        // and selectedButton falls back to a placeholder.
        selectButton(orderDetails.paymentMethod?.type)

        // Google Pay stays hidden until the readiness check succeeds, and only when the region has
        // both a merchant id and a gateway.
        binding.googlePay.visibility = View.GONE
        binding.googlePayTitle.visibility = View.GONE
        binding.googlePayDivider.visibility = View.GONE

        methodList.find { it.type == "google_pay" }?.let { method ->
            if (region.merchantId.isNotEmpty() && region.gateway.isNotEmpty()) {
                binding.googlePay.setTitle(method.name)
                // The callback is asynchronous. The Google Pay button joins methodButtons only
                // after the selectButton call above, so the choice is applied again once it has. The
                // check ends with the presenter's requests when the screen is destroyed.
                presenter.disposables.add(googlePaymentRouter.isReadyToPay()
                    .subscribe({ isReady ->
                        if (isReady) {
                            binding.googlePay.visibility = View.VISIBLE
                            binding.googlePayTitle.visibility = View.VISIBLE
                            binding.googlePayDivider.visibility = View.VISIBLE
                            binding.googlePay.setOnClickListener { selectButton(method.type) }
                            methodButtons += MethodSelection(this, method, binding.googlePay, null)
                            // Keeps a method the user tapped before the callback; if
                            // selectedButton is still the placeholder with no type, the saved
                            // order method is used.
                            selectButton(selectedButton.method.type ?: orderDetails.paymentMethod?.type)
                        }
                    }, { }))
            }
        }

        val usePoints = AppPreferences.orderDetails.usingPoints
        // Points are counted only when the order uses them; otherwise 0 points and no external
        // points go into the request.
        val points = if (usePoints) {
            AppPreferences.settings.client.points
        } else 0f
        val externalPoints = if (usePoints) AppPreferences.externalBonusPoints else null
        val calcParams = PriceRequest(points, externalPoints)
        val calculate = priceCalculator.calculate(calcParams)
        binding.lastPrice.text =
            getString(R.string.last_price, PriceFormatter.formatPrice(this, calculate.total))
        // toInt drops any fraction of the amount, for example 349.9 becomes 349.
        AppPreferences.lastPaymentMethodPrice = calculate.amount.toInt()
    }

    /**
     * Marks only the view whose tag equals amount and gives it the subtitle style, with the
     * paragraph style for the rest. For example, with views tagged 500, 1000 and 2000, amount 1000
     * selects only the second.
     */
    fun updateChangeForSelection(amount: Int) {
        changeForViews.forEach {
            val selected = it.tag == amount
            it.isSelected = selected
            ViewStyles.setTextAppearance(it, if (selected) R.style.text_subtitle else R.style.text_paragraph)
        }
    }

    /**
     * Updates every button so at most one is marked. If no entry has the type, including a null
     * type, all are cleared and selectedButton becomes a placeholder with a default
     * PaymentMethod() on the cash button.
     */
    fun selectButton(type: String?) {
        methodButtons.forEach {
            it.setSelected(it.method.type == type)
        }

        selectedButton = methodButtons.find { it.method.type == type }
            ?: MethodSelection(
                this,
                PaymentMethod(),
                button = binding.cash,
                target = null
            )
    }

    override fun removeCardView(bindingId: String) {
        // The binding id may belong to either list, so both containers are searched and the
        // matching view is removed from whichever holds it.
        listOf(cardsList.container, sbpBindingsList.container).forEach {
            val card = it.findViewWithTag<View>(bindingId)
            if (card != null) {
                it.removeView(card)
            }
        }
    }

    /** Back and the toolbar's up arrow save the chosen method; with none chosen they just leave. */
    override fun handleBack() =
        if (::selectedButton.isInitialized && selectedButton.method.type != null) submitSelection(true) else finish()

    /**
     * Saves the selected method into the order and sets RESULT_OK; it closes the screen only when
     * finish is true.
     */
    fun submitSelection(finish: Boolean) {
        val emailRequired =
            region.emailRequiredForPaymentMethods[selectedButton.method.type] ?: false
        if (emailRequired && !hasEmail) {
            val dialog = EmailRequiredDialog()
            dialog.show(supportFragmentManager, null)
            // Nothing is saved while the dialog is open; the pending finish flag is kept instead.
            pendingFinish = finish
            return
        }

        val orderDetails = AppPreferences.orderDetails
        // Both are cleared first so a card or binding from a previous method does not remain; only
        // the matching branch below sets one again.
        orderDetails.card = null
        orderDetails.sbpBinding = null

        val oldPaymentType = orderDetails.paymentMethod
        orderDetails.paymentMethod = selectedButton.method
        when (selectedButton.method.type) {
            "cash" -> {
                // Takes the tag of the selected change view; if none is selected changeFor becomes
                // null.
                orderDetails.changeFor =
                    changeForViews.find { it.isSelected }?.tag as? Int
            }

            "online_card" -> orderDetails.card = cardsList.selectedItem
            "sbp" -> orderDetails.sbpBinding = sbpBindingsList.selectedItem
        }

        // Values are lowercased, so an old type of CASH is logged as cash. OldValue appears only
        // when a previous method existed.
        orderDetails.paymentMethod?.let { method ->
            val oldType = oldPaymentType?.type
            val params = LinkedHashMap<String, String>()
            params["NewValue"] = (method.type ?: "").lowercase()
            if (oldType != null) {
                params["OldValue"] = oldType.lowercase()
            }
            AnalyticsTracker.logEvent("checkout changed payment method", params)
        }

        // The edited object is assigned back so the preferences property receives it, and the
        // method is also stored on its own.
        AppPreferences.orderDetails = orderDetails
        AppPreferences.paymentMethod = orderDetails.paymentMethod

        // The result is set before any finish so the caller gets RESULT_OK.
        setResult(RESULT_OK)

        if (finish) {
            finish()
        }
    }

    override fun showErrorToast() {
        // Uses the application context, so the toast does not hold a reference to this activity.
        Toast.makeText(
            this.applicationContext,
            R.string.server_error,
            Toast.LENGTH_SHORT,
        ).show()
    }
}
