/*
 * Shows a region name and passes the bound region to the dialog callback when tapped.
 */
package addresspicker

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.Region
import pickers.DialogCallback
import renvetro.ClickDispatcher

/** A row of the picker's region sheet; a tap reaches [onClick] through ClickDispatcher kind 22. */
class RegionViewHolder(parent: ViewGroup, private val callback: DialogCallback) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_region, parent, false)
) {
    fun bind(region: Region) {
        (itemView as TextView).text = region.name
        // Rebuilt on every bind, so a recycled row reports its current region.
        itemView.setOnClickListener(ClickDispatcher(this, 22, region))
    }

    fun onClick(region: Region) = callback(region)
}
