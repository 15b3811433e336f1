package cardlist

/** A saved cards row; [isBankCard] is true for a bank card and false for an SBP binding. */
data class CardItem(val id: String, val bindingId: String, val label: String, val isBankCard: Boolean)
