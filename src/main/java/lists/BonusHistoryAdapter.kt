package lists

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.BonusHistoryResponse

/** Bonus history rows: date, what the points were for, and the points (+ accrued, - written off). */
class BonusHistoryAdapter : RecyclerView.Adapter<BonusHistoryAdapter.Holder>() {

    val items = ArrayList<Any>()

    fun notifyItemsChanged() = notifyDataSetChanged()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_bonus_history, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val entry = items[position] as BonusHistoryResponse.Entry
        val points = if (entry.points > 0) "+${entry.points}" else entry.points.toString()
        (holder.itemView as TextView).text = "${entry.date}  ${entry.description}  $points"
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
