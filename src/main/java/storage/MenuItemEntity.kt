/*
 * Plain stored record of a menu item with its nutrition, images, sort order and count limits.
 * Every constructor field has a default, so an instance can be built with no arguments.
 */
package storage

import java.math.BigDecimal

/**
 * A stored menu item. [tagIds] and [modifierGroupIds] are comma-separated ids; [filterName] and
 * [filterDescription] are the lower-cased texts that search matches against.
 */
class MenuItemEntity(
    val id: Long = 0,
    val brandId: Int = 0,
    val tagIds: String = "",
    var price: BigDecimal = BigDecimal.ZERO,
    val name: String = "",
    val filterName: String = "",
    val description: String = "",
    val filterDescription: String = "",
    val composition: String? = null,
    val calories: Float? = null,
    val weight: Float? = null,
    val proteins: Float? = null,
    val fats: Float? = null,
    val carbohydrates: Float? = null,
    val nutritionalValueType: String? = null,
    val imageThumb: String? = null,
    val imageMain: String? = null,
    val sortOrder: Int = 0,
    val modifierGroupIds: String = "",
    val hidden: Boolean = false,
    val minCount: Int = 1,
    val maxCount: Int = 99,
    val isSpecial: Boolean = false,
) {
    /**
     * Not a constructor parameter, so it starts false on every new instance and is set after
     * loading.
     */
    var inCart: Boolean = false
}
