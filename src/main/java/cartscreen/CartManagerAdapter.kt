/*
 * A RecyclerView adapter that builds each row in code as a name text beside a counter and binds it
 * from a CartItemContext. Count changes and long taps go to the RecommendedListener, which
 * forwards them to the presenter. Taps go to an OrderActionClickListener built with the
 * presenter's cart state.
 */
package cartscreen

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.orders.OrderActionClickListener
import cart.CartItemRow
import cart.CartManager
import cartmodel.CartItemModel
import com.telvavik.deliveryguru.R
import formatting.PriceFormatter
import widgets.CounterButton

/**
 * Cart rows: a tap opens the line, a long tap edits its modifiers, −/+ change the count. Promo
 * lines and lines of dishes gone from the menu cannot be changed here; [cartManager] tells which are gone.
 */
class CartManagerAdapter(private val cartManager: CartManager, private val listener: RecommendedListener) :
    RecyclerView.Adapter<CartManagerAdapter.Holder>() {

    /**
     * Setting this does not redraw; call refresh afterwards.
     */
    var items: List<CartItemContext> = emptyList()

    /**
     * Rebinds every row, because the adapter defines no item ids or diffing.
     */
    fun refresh() = notifyDataSetChanged()

    class Holder(val row: LinearLayout, val name: TextView, val counter: CounterButton) : RecyclerView.ViewHolder(row)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val name = TextView(parent.context)
        val counter = CounterButton(parent.context)
        val row = LinearLayout(parent.context)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The name takes all spare width (width 0, weight 1), and the counter keeps its own size.
        row.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(counter)
        return Holder(row, name, counter)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val context = items[position]
        val item = context.item
        val count = item.product.count
        val absent = if (item.dish.unavailable) holder.row.context.getString(R.string.common_absent_label) else ""
        // Empty parts are dropped, so a row without portion text or absent label shows no blank
        // lines.
        holder.name.text = listOf(item.dish.name, context.portionText, PriceFormatter.format(holder.row.context, item.price()), absent).filter { it.isNotEmpty() }.joinToString("\n")
        holder.counter.setCount(count)
        val editable = !context.isPromo && item.dish.id !in cartManager.goneDishes
        holder.counter.isEnabled = editable
        // The new count is the bound count plus delta: a count of 1 with delta −1 sends 0, and the
        // presenter then asks about removal.
        holder.counter.setClickListener { delta -> if (delta != 0) listener.onCountChanged(item, count + delta) }
        val model = CartItemModel(CartItemModel.Line(item.id, count), item.dish.id)
        holder.row.setOnClickListener(OrderActionClickListener(listener.activity.presenter.cartState, CartItemRow(holder.row), model, 2))
        // Returning editable consumes the long tap only when the line can be edited.
        holder.row.setOnLongClickListener {
            if (editable) listener.onEditModifiers(item)
            editable
        }
    }
}
