/*
 * Pairs a modifier id with its count and compares by value.
 */
package storage

data class MenuItemModifier(val id: Long = 0, val count: Int = 0)
