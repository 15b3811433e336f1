/*
 * Adapts one fixed view as a list of zero or one rows, switched by shown. Changing shown notifies
 * only on a real change, and a new holder detaches the view from any earlier parent first.
 */
package adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A single fixed row (e.g. a list header) for a ConcatAdapter, shown only while [shown] is true. */
class SingleViewAdapter(val view: View) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var shown = true
        set(value) {
            // Assigning the same value does nothing, so there is no needless rebind.
            if (field == value) return
            field = value
            notifyDataSetChanged()
        }

    /**
     * For example, shown false gives an empty adapter.
     */
    override fun getItemCount() = if (shown) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The same view serves every holder, so it leaves a previous parent first.
        (view.parent as? ViewGroup)?.removeView(view)
        // The holder wraps the shared view itself.
        return object : RecyclerView.ViewHolder(view) {}
    }

    /** The row is the view itself; there is nothing to bind. */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
}
