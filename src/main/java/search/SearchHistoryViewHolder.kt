/*
 * Shows one saved search query as a plain text row and sends a tap on it, together with that
 * query, through a ClickDispatcher.
 */
package search

import android.view.ViewGroup
import android.widget.TextView
import adapters.RowsAdapter
import androidx.recyclerview.widget.RecyclerView
import callbacks.OwnerCallback
import com.telvavik.deliveryguru.entity.ItemSearchQuery
import renvetro.ClickDispatcher

/** A past query; a tap searches it again (ClickDispatcher kind 11, [listener]'s owner is the SearchFragment). */
class SearchHistoryViewHolder(parent: ViewGroup, val listener: OwnerCallback) : RecyclerView.ViewHolder(RowsAdapter.textRow(parent)) {
    fun bind(query: ItemSearchQuery) {
        (itemView as TextView).text = query.query
        // Set on every bind, so a recycled row drops the listener and query of its previous item.
        itemView.setOnClickListener(ClickDispatcher(this, 11, query))
    }
}
