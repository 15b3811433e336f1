/*
 * Inflates a discount entry showing a name and a delete icon, both found by id under its root.
 */
package com.telvavik.deliveryguru.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telvavik.deliveryguru.R

class ViewDiscountBinding(val root: View) {
    val tvDiscountName: TextView = root.findViewById(R.id.tv_discount_name)
    val ivDeleteDiscount: ImageView = root.findViewById(R.id.iv_delete_discount)

    companion object {
        /** Like a generated binding, the root is the inflated chip even when it is attached to [parent]. */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ViewDiscountBinding {
            val view = inflater.inflate(R.layout.view_discount, parent, false)
            // With a null parent, attach true adds nothing, and the root also gets no parent
            // layout params.
            if (attach) parent?.addView(view)
            return ViewDiscountBinding(view)
        }
    }
}
