/*
 * Adapts a plain list of regions to RecyclerView, each row a RegionViewHolder tied to the dialog
 * callback.
 */
package orders

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import addresspicker.RegionViewHolder
import com.telvavik.deliveryguru.data.api.models.Region
import pickers.DialogCallback

/** Region rows of the address picker's region sheet. */
class RegionsAdapter(private val items: ArrayList<*>, private val controller: DialogCallback) :
    RecyclerView.Adapter<RegionViewHolder>() {

    /**
     * Every row gets the same holder type, given the dialog callback.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RegionViewHolder(parent, controller)

    /**
     * Elements are cast to Region when bound, and any other element throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RegionViewHolder, position: Int) = holder.bind(items[position] as Region)

    override fun getItemCount() = items.size
}
