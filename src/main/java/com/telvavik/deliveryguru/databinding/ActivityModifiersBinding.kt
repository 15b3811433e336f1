/*
 * Binds the modifiers screen's header, product title and a cart-item block, whose counter button
 * and not-available label are looked up inside that block only.
 */
package com.telvavik.deliveryguru.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telvavik.deliveryguru.R
import widgets.CounterButton

class ActivityModifiersBinding(val root: ViewGroup) {
    val header: ViewGroup = root.findViewById(R.id.header)
    val productTitle: TextView = root.findViewById(R.id.product_title)
    val cartItem = CartItem(root.findViewById(R.id.cart_item))

    class CartItem(val root: View) {
        val cartButton: CounterButton = root.findViewById(R.id.cart_button)
        val notAvailable: TextView = root.findViewById(R.id.not_available)
    }

    companion object {
        /**
         * The cast throws unless the layout's top element is a ViewGroup.
         */
        fun inflate(inflater: LayoutInflater) = ActivityModifiersBinding(inflater.inflate(R.layout.activity_modifiers, null, false) as ViewGroup)
    }
}
