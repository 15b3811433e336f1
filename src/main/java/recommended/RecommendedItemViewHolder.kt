/*
 * Lays out a product row in code: a name-and-price text above a "+" button. bind replaces both
 * listeners on every call, so a recycled row always acts on the product it was last bound to.
 */
package recommended

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callbacks.OwnerCallback
import formatting.PriceFormatter
import model.Product
import renvetro.ClickDispatcher

/** A recommended product: the row opens it, the button adds it to the cart. */
class RecommendedItemViewHolder(row: LinearLayout, val listener: OwnerCallback) : RecyclerView.ViewHolder(row) {
    private val name = TextView(row.context)
    private val add = Button(row.context).apply { text = "+" }

    /**
     * The row is set vertical and filled once here, so bind only changes the text and the
     * listeners.
     */
    init {
        row.orientation = LinearLayout.VERTICAL
        row.addView(name)
        row.addView(add)
    }

    fun bind(product: Product, onAdd: (Product) -> Unit) {
        name.text = product.name + "\n" + PriceFormatter.format(itemView.context, product.price)
        itemView.setOnClickListener(ClickDispatcher(this, 28, product))
        add.setOnClickListener { onAdd(product) }
    }
}
