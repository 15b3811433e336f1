/*
 * Filters card rows by binding id. Any kind but 1 throws on the first row tested, not at
 * construction.
 */
package app.callbacks

import cardlist.CardItem

/** Kind 1: the rows of one card or SBP binding. */
class BindingIdPredicate(private val bindingId: String, private val kind: Int) : (CardItem) -> Boolean {
    override fun invoke(item: CardItem): Boolean = when (kind) {
        1 -> item.bindingId == bindingId
        else -> throw IllegalStateException("No binding predicate of kind $kind")
    }
}
