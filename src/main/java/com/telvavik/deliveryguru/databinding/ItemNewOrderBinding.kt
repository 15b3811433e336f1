/*
 * Wraps an inflated order card; the field names differ from the ids, so date is the title_text
 * view and number is the number_text view.
 */
package com.telvavik.deliveryguru.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telvavik.deliveryguru.R

/** Binding of item_new_order, an order card of the rating prompt. */
class ItemNewOrderBinding(val root: View) {
    val brand: TextView = root.findViewById(R.id.brand_name)
    val number: TextView = root.findViewById(R.id.number_text)
    val date: TextView = root.findViewById(R.id.title_text)
    val thumbnails: ViewGroup = root.findViewById(R.id.thumbnails)

    companion object {
        fun bind(view: View) = ItemNewOrderBinding(view)
    }
}
