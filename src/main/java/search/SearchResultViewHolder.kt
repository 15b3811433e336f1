/*
 * Renders a found product as one text row holding its name, its formatted price and a tick when it
 * is in the cart, and hands taps with the product to a ClickDispatcher.
 */
package search

import android.view.ViewGroup
import android.widget.TextView
import adapters.RowsAdapter
import androidx.recyclerview.widget.RecyclerView
import formatting.PriceFormatter
import model.Product
import renvetro.ClickDispatcher

/** A found dish, ticked when it is in the cart; a tap opens it (ClickDispatcher kind 12). */
class SearchResultViewHolder(parent: ViewGroup, val adapter: SearchFragment.ResultsAdapter) : RecyclerView.ViewHolder(RowsAdapter.textRow(parent)) {
    fun bind(product: Product, inCart: Boolean) {
        (itemView as TextView).text = "${product.name}  ${PriceFormatter.format(product.price)}" + if (inCart) "  \u2713" else ""
        itemView.setOnClickListener(ClickDispatcher(this, 12, product))
    }
}
