package com.telvavik.deliveryguru.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.LinearLayout
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.databinding.CartOrderButtonBinding
import androidx.core.content.ContextCompat as DrawableResources

class PaymentMethodButton(context: Context, attrs: AttributeSet?): LinearLayout(context, attrs, 0) {

    /**
     * Kept because setCompoundDrawablesWithIntrinsicBounds replaces all four drawables, so the
     * left icon must be passed again whenever the check mark changes.
     */
    private val icon: Drawable?

    private val binding: CartOrderButtonBinding

    /**
     * Attribute 0 is the left icon and attribute 1 the title.
     */
    init {
        val root = inflate(context, R.layout.cart_order_button, this)
        binding = CartOrderButtonBinding.bind(root)
        icon = context.obtainStyledAttributes(attrs, R.styleable.paymentMethodButton).run {
            binding.paymentButtonText.text = getString(R.styleable.paymentMethodButton_dgPaymentTitle)
            val icon = getDrawable(R.styleable.paymentMethodButton_dgPaymentIcon)
            binding.paymentButtonText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            recycle()
            icon
        }
        setEmailTextVisible(false)
    }

    fun setEmailTextVisible(visible: Boolean) {
        if (visible) {
            binding.paymentButtonEmailText.visibility = VISIBLE
        } else {
            binding.paymentButtonEmailText.visibility = GONE
        }
    }

    fun setTitle(title: String) {
        binding.paymentButtonText.text = title
    }

    fun setButtonSelected(selected: Boolean) {
        val selectedIcon = when {
            selected -> DrawableResources.getDrawable(context, R.drawable.checked)
            else -> null
        }
        // A selected button shows the check mark on the right; passing null removes it.
        binding.paymentButtonText.setCompoundDrawablesWithIntrinsicBounds(icon, null, selectedIcon, null)
    }

}
