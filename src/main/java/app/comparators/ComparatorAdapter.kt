/*
 * Sorts mixed restaurant models by pickup availability first, then by name ignoring case. Only
 * kinds 8 and 11 pass construction.
 */
package app.comparators

import com.telvavik.deliveryguru.data.api.models.Restaurant
import com.telvavik.deliveryguru.data.api.models.RestaurantFromServer

/** Restaurant order for lists (kinds 8 and 11): open for pickup before closed, then by name. */
class ComparatorAdapter(private val kind: Int = 8) : Comparator<Any?> {
    init {
        require(kind == 8 || kind == 11) { "Unknown comparator kind $kind" }
    }

    override fun compare(a: Any?, b: Any?): Int {
        // b is compared with a, which reverses Boolean order so open comes first. For example,
        // open a and closed b give false.compareTo(true) = -1, so a sorts first.
        val byOpen = open(b).compareTo(open(a))
        return if (byOpen != 0) byOpen else name(a).compareTo(name(b), ignoreCase = true)
    }

    private fun open(item: Any?): Boolean = when (item) {
        is Restaurant -> item.isPickupAvailable
        is RestaurantFromServer -> item.isPickupAvailable
        else -> false
    }

    /**
     * Other item types sort by their toString, and null sorts by an empty name.
     */
    private fun name(item: Any?): String = when (item) {
        is Restaurant -> item.name
        is RestaurantFromServer -> item.name
        else -> item?.toString()
    }.orEmpty()
}
