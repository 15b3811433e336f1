package groups

import android.content.Context
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import adapters.RowsAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import renvetro.ClickDispatcher

/** A group chip; a tap hands the chip's value to [listener] (ClickDispatcher kind 5). */
class GroupChipViewHolder(parent: ViewGroup, val listener: Listener) : RecyclerView.ViewHolder(RowsAdapter.textRow(parent)) {

    fun interface Listener {
        fun onItemSelected(value: Any?)
    }

    init {
        itemView.layoutParams = RecyclerView.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    }

    fun bind(chip: GroupChip) {
        (itemView as TextView).text = chip.title
        itemView.setOnClickListener(ClickDispatcher(this, 5, chip))
    }

    companion object {
        /** A horizontal row of [chips]. */
        fun chipBar(context: Context, chips: List<GroupChip>, listener: Listener) = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = RowsAdapter(chips, { GroupChipViewHolder(it, listener) }, { h, c -> h.bind(c) })
        }
    }
}
