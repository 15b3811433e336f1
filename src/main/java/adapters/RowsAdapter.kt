/*
 * Adapts any list through two functions: create makes a holder and bind fills it. textRow supplies
 * a simple clickable text view for such rows.
 */
package adapters

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A plain list: [create] makes a row holder, [bind] fills it with one item. */
class RowsAdapter<T, H : RecyclerView.ViewHolder>(
    var items: List<T>,
    private val create: (ViewGroup) -> H,
    private val bind: (H, T) -> Unit,
) : RecyclerView.Adapter<H>() {

    /**
     * Use this rather than assigning items directly; only this also notifies.
     */
    fun show(list: List<T>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = create(parent)

    override fun onBindViewHolder(holder: H, position: Int) = bind(holder, items[position])

    companion object {
        /** A tappable one-text row. */
        fun textRow(parent: ViewGroup) = TextView(parent.context).apply {
            // Padding is in raw pixels, not dp.
            setPadding(48, 32, 48, 32)
            // Lets the row take touches and show a pressed state.
            isClickable = true
            // These parameters fit a direct RecyclerView child; a holder that puts the row
            // elsewhere replaces them.
            layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        }
    }
}
