/*
 * A plain event row whose itemView is the TextView from RowsAdapter.textRow; each bind replaces
 * its text and its click listener with ones for the new event.
 */
package events

import android.view.ViewGroup
import android.widget.TextView
import adapters.RowsAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telvavik.deliveryguru.data.api.models.events.Event
import renvetro.ClickDispatcher

/** An event row; a tap opens it through [listener] (ClickDispatcher kind 3). */
class EventViewHolder(parent: ViewGroup, val listener: Any) : RecyclerView.ViewHolder(RowsAdapter.textRow(parent)) {
    fun bind(event: Event) {
        (itemView as TextView).text = event.title
        itemView.setOnClickListener(ClickDispatcher(this, 3, event))
    }
}
