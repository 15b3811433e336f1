/*
 * Inflates its layout into itself, keeps the child views in a Binding, and fills them from a
 * restaurant in setData.
 */
package com.telvavik.deliveryguru.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.Restaurant

/** Restaurant card body: name and address in [Binding.baseInfoView] (the collapsed part), then details. */
class RestaurantInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    class Binding(val topDivider: View, val baseInfoView: View, val name: TextView, val address: TextView, val details: TextView)

    val binding: Binding

    init {
        orientation = VERTICAL
        // Passing true attaches the inflated children to this LinearLayout, so findViewById finds
        // them right after.
        LayoutInflater.from(context).inflate(R.layout.view_restaurant_info, this, true)
        binding = Binding(findViewById(R.id.top_divider), findViewById(R.id.base_info_view), findViewById(R.id.name),
            findViewById(R.id.address), findViewById(R.id.details))
    }

    fun setData(restaurant: Restaurant) {
        binding.name.text = restaurant.name
        // Nulls and blank strings are dropped. Address and landmark go on separate lines, or on
        // one line if only one of them is set.
        binding.address.text = listOfNotNull(restaurant.address, restaurant.landmark).filter { it.isNotBlank() }.joinToString("\n")
        val details = listOfNotNull(restaurant.phone, restaurant.description).filter { it.isNotBlank() }.joinToString("\n")
        binding.details.text = details
        // The details view is hidden when neither phone nor description has text, for example a
        // blank phone and a null description.
        binding.details.isVisible = details.isNotEmpty()
    }
}
