/*
 * Wraps an already inflated order-button view, finding its payment text and email text children by
 * id.
 */
package com.telvavik.deliveryguru.databinding

import android.view.View
import android.widget.TextView
import com.telvavik.deliveryguru.R

class CartOrderButtonBinding(val root: View, val paymentButtonText: TextView, val paymentButtonEmailText: View) {
    companion object {
        fun bind(view: View) = CartOrderButtonBinding(view, view.findViewById(R.id.payment_button_text), view.findViewById(R.id.payment_button_email_text))
    }
}
