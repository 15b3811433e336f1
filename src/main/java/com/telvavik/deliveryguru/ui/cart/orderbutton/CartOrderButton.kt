/*
 * A custom view that shows either the order action or the reason ordering is blocked, and enables
 * or disables itself to match. The constructor pulls the CartOrderPresenter and CartManager from
 * the cart component, inflates two text views and styles the layout. The presenter is attached
 * while the view is in a window and hands CartOrderInfo to render. render reads the shipping type,
 * the selected restaurant and the address from AppPreferences and compares the calculated price
 * with a minimum order. Every enabled or disabled change goes through setButtonEnabled, so the
 * background and text colors stay consistent.
 */
package com.telvavik.deliveryguru.ui.cart.orderbutton

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import app.callbacks.CartItemsProvider
import cart.CalculatorResult
import cart.CartManager
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.AppSchedulers
import dagger.hilt.android.internal.managers.ViewComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import di.CartComponent
import formatting.PriceFormatter
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import ordermvp.CartOrderComponentOwner
import ordermvp.CartOrderInfo
import ordermvp.CartOrderPresenter
import ordermvp.CartOrderView
import pricing.PriceChecks
import uibindings.CartOrderButtonBinding
import insets.EdgeToEdgeHelper

class CartOrderButton : LinearLayout, CartOrderView, GeneratedComponentManager<Any> {

    @Inject
    lateinit var presenter: CartOrderPresenter

    @Inject
    lateinit var cartManager: CartManager

    private val viewBinding: CartOrderButtonBinding

    private var scope: CoroutineScope

    private var componentManager: ViewComponentManager? = null

    private var injected = false

    /**
     * Dependencies are taken by hand from the cart module's providers, not through a generated
     * injector. This is skipped in edit mode, so a layout editor can still construct the view.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0, 0) {
        if (!this@CartOrderButton.isInEditMode() && !injected) {
            injected = true
            val owner = generatedComponent() as CartOrderComponentOwner
            val component = owner as CartComponent
            val module = component.cartModule
            presenter = CartOrderPresenter(
                module.schedulers.get() as AppSchedulers,
                module.cartManager.get() as CartManager,
                module.cartItemsProvider.get() as CartItemsProvider
            )
            cartManager = module.cartManager.get() as CartManager
        }

        // The property is non-null, so it needs a first scope here. onAttachedToWindow replaces it
        // and onDetachedFromWindow cancels it.
        scope = CoroutineScope(Dispatchers.Main)

        // Inflating with this view as parent attaches the layout's children directly under the
        // LinearLayout.
        val root = View.inflate(context, 2131492939, this@CartOrderButton)

        val primaryText = ViewBindings.findChildViewById<TextView>(root, 2131296988)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296988))

        val secondaryText = ViewBindings.findChildViewById<TextView>(root, 2131296989)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296989))

        viewBinding = CartOrderButtonBinding(root, primaryText, secondaryText, 20)

        // 1 is vertical orientation and 17 is Gravity.CENTER, so the two texts are stacked and
        // centered. The background is the same one setButtonEnabled restores when enabled.
        this@CartOrderButton.setOrientation(1)
        this@CartOrderButton.setBackgroundResource(2131165647)
        this@CartOrderButton.setClickable(true)
        this@CartOrderButton.setGravity(17)

        this@CartOrderButton.setPadding(EdgeToEdgeHelper.dp(16), 0, EdgeToEdgeHelper.dp(16), 0)
    }

    /**
     * Enabling restores the drawable background set in the constructor, and disabling replaces it
     * with a solid color. Both texts share one color when disabled but use different colors when
     * enabled.
     */
    private fun setButtonEnabled(enabled: Boolean) {
        this@CartOrderButton.setEnabled(enabled)
        if (enabled) {
            this@CartOrderButton.setBackgroundResource(2131165647)
        } else {
            val color = ContextCompat.getColor(this@CartOrderButton.getContext(), 2131034195)
            this@CartOrderButton.setBackgroundColor(color)
        }

        val primaryColor = if (enabled) 2131034202 else 2131034180
        val primaryColorValue = ContextCompat.getColor(this@CartOrderButton.getContext(), primaryColor)
        (viewBinding.primaryText as TextView).setTextColor(primaryColorValue)
        val secondaryColor = if (enabled) 2131034194 else 2131034180
        val secondaryColorValue = ContextCompat.getColor(this@CartOrderButton.getContext(), secondaryColor)
        (viewBinding.secondaryText as TextView).setTextColor(secondaryColorValue)
    }

    /**
     * Pickup is blocked while the restaurant's pickup minimum exceeds the discounted price, and
     * the text then shows that minimum; with no selected restaurant the minimum is zero. For
     * example, a minimum of 500 and a price of 450 disable the button and show 500. At 500 and 500
     * the else branch runs, where CartManager still decides.
     */
    private fun setupPickupTextIntoButton(discountedPrice: BigDecimal) {
        val selectedRestaurant = AppPreferences.selectedRestaurant
        val minOrderPrice = selectedRestaurant?.minOrderPriceForPickup ?: BigDecimal.ZERO

        if (minOrderPrice.compareTo(discountedPrice) > 0) {
            (viewBinding.primaryText as TextView).setText(this@CartOrderButton.getContext().getString(2131886487, PriceFormatter.format(this@CartOrderButton.getContext(), minOrderPrice)))
            setButtonEnabled(false)
        } else {
            val textView = (viewBinding.primaryText as TextView)
            textView.setText(this@CartOrderButton.getContext().getString(2131886680))
            setButtonEnabled(cartManager.isOrderAllowed())
        }
    }

    /**
     * Created on the first call and reused afterwards.
     */
    override fun generatedComponent(): Any {
        if (componentManager == null) {
            componentManager = ViewComponentManager(this, false)
        }
        return componentManager!!.generatedComponent()
    }

    /**
     * Handles three cases: a region with no shipping methods, a calculated cart and an
     * uncalculated one. Both non-calculated paths disable the button, hide the primary text and
     * put an explanation in the secondary text.
     */
    override fun render(info: CartOrderInfo) {
        val region = info.region
        if (!region.hasShippingMethods()) {
            setButtonEnabled(false)
            val primaryTextView = viewBinding.primaryText as TextView
            val secondaryTextView = viewBinding.secondaryText as TextView
            primaryTextView.setVisibility(8)
            secondaryTextView.setVisibility(0)
            secondaryTextView.setText(2131886605)
            return
        }

        if (info.calculated) {
            val calc = info.calculatorResult
            // Without a chosen shipping type the view is left as it was, because this return comes
            // before the visibility switch.
            val shippingType = AppPreferences.orderDetails.shippingType ?: return
            (viewBinding.primaryText as TextView).setVisibility(0)
            (viewBinding.secondaryText as TextView).setVisibility(8)

            when (shippingType) {
                ShippingType.DELIVERY -> {
                    // The minimum is normally the address's paid-delivery minimum, or zero without
                    // an address. When PriceChecks.isSet accepts both the delivery price and that
                    // minimum, the region's delivery-method minimum is used instead. The address's
                    // minDeliveryPrice replaces it when the stored type is DELIVERY and an address
                    // exists, and null falls back to zero.
                    val minOrderPrice = if (PriceChecks.isSet(calc.deliveryPrice)) {
                        val address = AppPreferences.orderDetails.address
                        val addrMinOrder = address?.minOrderPriceForPaidDelivery ?: BigDecimal.ZERO
                        if (PriceChecks.isSet(addrMinOrder)) {
                            val method = region.getShippingMethod(ShippingType.DELIVERY)
                            val details = AppPreferences.orderDetails
                            val minOrder = method?.minOrderPrice
                            val addr = details.address
                            var result = minOrder
                            if (details.shippingType == ShippingType.DELIVERY && addr != null) {
                                result = addr.minDeliveryPrice
                            }
                            result ?: BigDecimal.valueOf(0L)
                        } else {
                            val orderAddress = AppPreferences.orderDetails.address
                            orderAddress?.minOrderPriceForPaidDelivery ?: BigDecimal.ZERO
                        }
                    } else {
                        val orderAddress = AppPreferences.orderDetails.address
                        orderAddress?.minOrderPriceForPaidDelivery ?: BigDecimal.ZERO
                    }

                    // subtractedAmount is converted through its string form and taken off the
                    // minimum. For example, a 1000 minimum and 200 subtracted give 800: a total of
                    // 700 disables the button and passes 800 to the message, while 800 or more
                    // enables it if CartManager allows ordering.
                    val diff = minOrderPrice.subtract(BigDecimal(calc.subtractedAmount.toString()))

                    if (calc.totalPrice.compareTo(diff) < 0) {
                        (viewBinding.primaryText as TextView).setText(this@CartOrderButton.getContext().getString(2131886486, PriceFormatter.format(this@CartOrderButton.getContext(), diff)))
                        setButtonEnabled(false)
                    } else {
                        val primaryTv = (viewBinding.primaryText as TextView)
                        primaryTv.setText(this@CartOrderButton.getContext().getString(2131886679))
                        setButtonEnabled(cartManager.isOrderAllowed())
                    }
                }
                ShippingType.PICKUP -> setupPickupTextIntoButton(calc.discountedPrice)
            }
        } else {
            setButtonEnabled(false)
            val primaryTextView = viewBinding.primaryText as TextView
            val secondaryTextView = viewBinding.secondaryText as TextView
            primaryTextView.setVisibility(8)
            secondaryTextView.setVisibility(0)

            val shippingType = AppPreferences.orderDetails.shippingType
            // This is true only when a shipping type is set and the region has a method for it.
            // Otherwise the message depends on whether the stored type is DELIVERY.
            val hasShippingMethod = shippingType?.let { st -> region.getShippingMethod(st) } != null
            if (!hasShippingMethod) {
                val text = if (AppPreferences.orderDetails.shippingType == ShippingType.DELIVERY) 2131886289 else 2131886641
                secondaryTextView.setText(text)
            } else {
                // With a usable method, the working hour's closed title is shown; a null
                // workingHour passes null to setText.
                val workingHour = info.workingHour
                secondaryTextView.setText(workingHour?.closedTitle)
            }
        }
    }

    protected override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The presenter is attached only outside edit mode, because it is injected only then; each
        // attach pairs with the detach below.
        if (!isInEditMode) presenter.attach(this@CartOrderButton)

        // A fresh scope is needed on every attach, because the previous one was cancelled on
        // detach.
        scope = CoroutineScope(Dispatchers.Main)
    }

    protected override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) presenter.detach(this@CartOrderButton)

        scope.cancel()
    }

    /**
     * Reads the latest value held by the presenter's calculatorResults and throws if none is held
     * yet. Setting the property emits the value through onNext, so the presenter receives it.
     */
    var calculatorResult: CalculatorResult
        get() = presenter.calculatorResults.value!!
        set(calculatorResult) {
        presenter.calculatorResults.onNext(calculatorResult)
    }
}
