package cardlist

import java.util.function.Predicate

class CardItemFilter(private val pred: (CardItem) -> Boolean) : Predicate<CardItem> {
    override fun test(item: CardItem) = pred(item)
}
