/*
 * The menu as the server sends it. Each item refers to its tags and modifier groups through id
 * strings, not object lists, and prices are exact BigDecimals.
 */
package com.telvavik.deliveryguru.data.api.models

import java.math.BigDecimal

/** The whole menu of a brand as the server sends it. */
data class MenuResponse(val menuItems: List<Item> = emptyList(), val tags: List<Tag> = emptyList()) {
    /**
     * Both URLs may be absent.
     */
    data class Image(val thumbUrl: String? = null, val mainUrl: String? = null)
    data class Tag(val id: Long = 0, val name: String = "")
    /**
     * The nutrition fields are nullable because an item may lack them. minCount 1 and maxCount 99
     * apply when the server sends no limits.
     */
    data class Item(
        val id: Long = 0,
        val tagIds: String = "",
        val price: BigDecimal = BigDecimal.ZERO,
        val name: String = "",
        val description: String = "",
        val composition: String? = null,
        val calories: Float? = null,
        val weight: Float? = null,
        val proteins: Float? = null,
        val fats: Float? = null,
        val carbohydrates: Float? = null,
        val nutritionalValueType: String? = null,
        val image: Image = Image(),
        val modifierGroupIds: String = "",
        val hidden: Boolean = false,
        val minCount: Int = 1,
        val maxCount: Int = 99,
        val isSpecial: Boolean = false,
    )
}
