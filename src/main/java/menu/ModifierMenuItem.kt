/*
 * Holds one dish as the modifier screen gets it from the server: its price, whether that price is
 * hidden or the dish is unavailable, its ordering hours, and its groups of options, which
 * ModifiersListController turns into check boxes.
 */
package menu

import java.math.BigDecimal

/** A menu item with its modifier groups, as the cart and the modifier screen show it. */
data class ModifierMenuItem(
    val id: Long = 0,
    val name: String = "",
    val price: BigDecimal = BigDecimal.ZERO,
    val hidePrice: Boolean = false,
    val unavailable: Boolean = false,
    val availability: Availability? = null,
    val groups: List<Group> = emptyList(),
) {
    val title: String get() = name

    fun isPriceVisible(): Boolean = !hidePrice

    /** Hours ("HH:mm") in which the dish can be ordered; both null means always. */
    data class Availability(val from: String? = null, val to: String? = null)

    /**
     * minCount is the fewest options a group needs before Select works, and maxCount caps how many
     * can be checked, so the defaults make an optional single choice.
     */
    data class Group(
        val id: Long = 0,
        val name: String = "",
        val minCount: Int = 0,
        val maxCount: Int = 1,
        val options: List<Option> = emptyList(),
    )

    data class Option(val id: Long = 0, val name: String = "", val price: BigDecimal = BigDecimal.ZERO)
}
