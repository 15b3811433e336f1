/*
 * Inflates item_card into the list. Each bind sets the label and a new ClickDispatcher of kind 25
 * carrying the card, so a recycled row reports its current card.
 */
package cards

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callbacks.OwnerCallback
import cardlist.CardItem
import com.telvavik.deliveryguru.R
import renvetro.ClickDispatcher

/** A saved card or SBP binding row; a tap asks whether to delete it. */
class CardViewHolder(parent: ViewGroup, val listener: OwnerCallback) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_card, parent, false)) {

    fun bind(card: CardItem) {
        itemView.findViewById<TextView>(R.id.card_label).text = card.label
        itemView.setOnClickListener(ClickDispatcher(this, 25, card))
    }
}
