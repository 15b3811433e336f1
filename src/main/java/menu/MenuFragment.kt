package menu

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import activeorders.ScreenSection
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.OwnerCallback
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.MenuGroup
import com.telvavik.deliveryguru.entity.Menu
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.ui.menu.MenuActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import groups.GroupChip
import groups.GroupChipViewHolder
import model.Product
import renvetro.ClickDispatcher

/** The main menu: shipping header, active orders, group chips, then each visible group's title and dishes. */
class MenuFragment : Fragment() {
    private lateinit var shippingHeader: TextView
    private lateinit var groupChips: ViewGroup
    private var activeOrders: ScreenSection? = null
    private lateinit var layoutManager: LinearLayoutManager
    /** MenuGroup rows (titles) and MenuItemEntry rows (dishes). */
    private val rows = ArrayList<Any>()
    private val adapter = RowsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_main_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        shippingHeader = view.findViewById(R.id.shipping_header)
        groupChips = view.findViewById(R.id.group_chips)
        activeOrders = ScreenSection(view.findViewById(R.id.active_orders))
        layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<RecyclerView>(R.id.recycler_view).also { it.layoutManager = layoutManager; it.adapter = adapter }
        (activity as? MenuActivity)?.presenter?.menu?.let(::showMenu)
    }

    override fun onDestroyView() {
        activeOrders?.disposables?.clear()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        activeOrders?.load()
        // The picker may have changed the shipping type or address meanwhile.
        val details = AppPreferences.orderDetails
        shippingHeader.text = when (details.shippingType) {
            ShippingType.DELIVERY -> getString(R.string.menu_delivery_to, details.address?.getAddressString(requireContext()).orEmpty())
            ShippingType.PICKUP -> getString(R.string.menu_pickup_from, details.pickupPoint?.name.orEmpty())
            null -> getString(R.string.menu_choose_shipping)
        }
        shippingHeader.setOnClickListener(ClickDispatcher(details, 7, this))
    }

    fun showMenu(menu: Menu) {
        val visible = menu.visibleGroups()
        val items = menu.items.filterNot { it.hidden }
        rows.clear()
        fun addGroup(group: MenuGroup, top: MenuGroup) {
            val dishes = items.filter { group.id.toString() in it.tagIds.split(',').map(String::trim) }
            rows.add(group)
            dishes.forEach { rows.add(MenuItemEntry(Product(it.id, it.name, null, it.price), top, group.takeIf { it !== top })) }
        }
        visible.filter { it.isTopLevelGroup }.forEach { top ->
            addGroup(top, top)
            visible.filter { it.id in top.subgroups }.forEach { addGroup(it, top) }
        }
        if (view == null) return
        adapter.notifyDataSetChanged()
        groupChips.removeAllViews()
        val chips = visible.filter { it.isTopLevelGroup }.map { GroupChip(it.id, it.name) }
        groupChips.addView(GroupChipViewHolder.chipBar(requireContext(), chips) { scrollToGroup(it as Long) })
    }

    fun scrollToGroup(groupId: Long) {
        val index = rows.indexOfFirst { it is MenuGroup && it.id == groupId }
        if (index >= 0) layoutManager.scrollToPositionWithOffset(index, 0)
    }

    private inner class RowsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int) = if (rows[position] is MenuGroup) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == 1) MenuItemViewHolder(parent, OwnerCallback(8, this@MenuFragment))
            else object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_menu_group, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            if (holder is MenuItemViewHolder) holder.bind(row as MenuItemEntry)
            else (holder.itemView as TextView).apply { text = (row as MenuGroup).name; setTypeface(null, Typeface.BOLD) }
        }

        override fun getItemCount() = rows.size
    }
}
