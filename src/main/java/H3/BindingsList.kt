/*
 * Shows one inflated row per card item inside the given container and keeps one row chosen.
 * setItems rebuilds everything: it drops the old rows, inflates and wires a row for each item,
 * records it in rows, and then selects the saved choice or the first item. A tap on a row goes to
 * select, which updates the selected field and every row's selected state. A tap on a remove icon
 * opens a confirmation dialog before the binding id reaches onRemove. selectedItem reads the
 * shared selected and rows state to report the current choice.
 */
package H3

import C0.ResourceMessage
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.PaymentBinding
import dialogs.DialogBuilder
import dialogs.DialogManager
import r6.CardItem

/**
 * Saved cards or SBP bindings under a payment method: one row per item, tagged with its binding
 * id, one of them chosen. A row's remove icon asks [removeMessage] and then calls [onRemove].
 */
class BindingsList(
    val container: ViewGroup,
    private val dialogManager: DialogManager,
    private val removeMessage: ResourceMessage,
    private val onRemove: (String) -> Unit,
) {
    /**
     * The chosen item, or null when setItems got an empty list.
     */
    private var selected: CardItem? = null
    /**
     * Maps each item to its row in insertion order, which is display order. It is rebuilt together
     * with the container's children so that both always hold the same rows.
     */
    private val rows = LinkedHashMap<CardItem, View>()

    /**
     * Null when nothing is chosen, or when the chosen row is no longer attached to a parent.
     * Otherwise it copies id, label and bindingId into a PaymentBinding.
     */
    val selectedItem: PaymentBinding?
        get() = selected?.takeIf { rows[it]?.parent != null }?.let { PaymentBinding(it.id, it.label, it.bindingId) }

    /** The saved choice is kept when it is still listed; otherwise the first item is chosen. */
    fun setItems(items: List<CardItem>, selected: PaymentBinding?) {
        // Both the views and the map are cleared so that rows and click listeners from an earlier
        // list do not remain.
        container.removeAllViews()
        rows.clear()
        // Uses the container's context so the rows inflate with its theme.
        val inflater = LayoutInflater.from(container.context)
        items.forEach { item ->
            val row = inflater.inflate(R.layout.item_payment_binding, container, false)
            // Tags the row with its binding id so a row can be found from that id.
            row.tag = item.bindingId
            row.findViewById<TextView>(R.id.binding_label).text = item.label
            row.setOnClickListener { select(item) }
            // Nothing here removes the row. After onRemove, the list only changes when setItems is
            // called again.
            row.findViewById<View>(R.id.binding_remove).setOnClickListener { confirmRemove(item) }
            container.addView(row)
            rows[item] = row
        }
        // Matches on id, not bindingId. For example, with items a and b, a saved b picks b, and a
        // saved c or null picks a. An empty list selects null.
        select(items.find { it.id == selected?.id } ?: items.firstOrNull())
    }

    private fun select(item: CardItem?) {
        this.selected = item
        // Marks only the row whose item equals the choice, so a null choice clears every row.
        rows.forEach { (it, row) -> row.isSelected = it == item }
    }

    private fun confirmRemove(item: CardItem) {
        // The cancel button's handler is empty; only the OK button passes the item's bindingId to
        // onRemove.
        val dialog = DialogBuilder(container.context).message(removeMessage.messageRes)
            .addButton(removeMessage.cancelRes) {}
            .addButton(R.string.btn_ok) { onRemove(item.bindingId) }
        dialogManager.show(dialog.build())
    }
}
