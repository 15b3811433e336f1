/*
 * Builds the modifier screen's list. bind draws each group's title and option check boxes into
 * header and keeps the checked option ids per group in chosen, which the check listeners update.
 * selectedModifiers and isComplete read that state, and every accepted change notifies the
 * listener so the Select button can update.
 */
package modifiers

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import cart.CartItem
import formatting.PriceFormatter
import menu.ModifierMenuItem

/** Draws a dish's modifier groups as check boxes; a group takes at most maxCount options. */
class ModifiersListController(private val header: ViewGroup, private val listener: ModifiersActivityListener) {
    private var menuItem: ModifierMenuItem? = null
    /**
     * Maps a group id to its checked option ids; each set is the same object that the group's
     * check-box listeners change.
     */
    private val chosen = LinkedHashMap<Long, MutableSet<Long>>()

    /** The cart item's options, if any, start checked. */
    fun bind(cartItem: CartItem?, menuItem: ModifierMenuItem) {
        this.menuItem = menuItem
        // Rebinding starts from scratch: old choices and views are dropped before the new dish is
        // drawn.
        chosen.clear()
        header.removeAllViews()
        // Options already on the cart item, matched by id in every group.
        val preset = cartItem?.product?.options.orEmpty().map { it.id }.toSet()
        val context = header.context
        for (group in menuItem.groups) {
            val set = group.options.filter { it.id in preset }.mapTo(LinkedHashSet()) { it.id }
            chosen[group.id] = set
            header.addView(TextView(context).apply { text = group.name })
            for (option in group.options) {
                header.addView(CheckBox(context).apply {
                    text = option.name + "  " + PriceFormatter.format(context, option.price)
                    isChecked = option.id in set
                    setOnCheckedChangeListener { box, checked ->
                        if (checked && set.size >= group.maxCount) {
                            box.isChecked = false
                        } else {
                            if (checked) set.add(option.id) else set.remove(option.id)
                            listener.onModifierChanged()
                        }
                    }
                })
            }
        }
    }

    /**
     * Options come out in the dish's group and option order, not in the order they were checked.
     */
    fun selectedModifiers(): List<ModifierMenuItem.Option> =
        menuItem?.groups.orEmpty().flatMap { group -> group.options.filter { it.id in chosen[group.id].orEmpty() } }

    /** Every group has at least its minCount options. */
    fun isComplete(): Boolean = menuItem?.groups.orEmpty().all { chosen[it.id].orEmpty().size >= it.minCount }
}
