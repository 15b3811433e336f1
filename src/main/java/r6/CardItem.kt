package r6

/** A row of the payment method screen's card or SBP list; [bindingId] tags the row and is what removal deletes. */
data class CardItem(val id: String, val label: String, val bindingId: String)
