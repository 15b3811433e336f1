/*
 * Shows a region name and routes a tap to onSelect with the bound region.
 */
package addresspicker

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.GeoRegion
import renvetro.ClickDispatcher

/** A row of the brands screen's region list; a tap reaches [onClick] through ClickDispatcher kind 21. */
class GeoRegionViewHolder(parent: ViewGroup, private val onSelect: (GeoRegion) -> Unit) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_region, parent, false)
) {
    fun bind(region: GeoRegion) {
        (itemView as TextView).text = region.name
        // Rebuilt on every bind, so a recycled row reports the region now bound to it.
        itemView.setOnClickListener(ClickDispatcher(this, 21, region))
    }

    /**
     * Passes the region unchanged to the constructor's onSelect.
     */
    fun onClick(region: GeoRegion) = onSelect(region)
}
