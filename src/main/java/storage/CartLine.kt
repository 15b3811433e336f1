/*
 * Holds one cart entry's identity, quantity and chosen modifiers, and a new line starts at count
 * 1.
 */
package storage

/** A stored cart line: which item of which brand, how many, with which modifiers. */
class CartLine(val brandId: Int = 0, val itemId: Long = 0) {
    var count: Int = 1
    var modifiers: List<MenuItemModifier> = emptyList()
}
