/*
 * The server's answer to a cart check: warnings, the shipping methods and default values it
 * allows, and corrected lines. The lines refer to menu items and modifiers only by id, each with a
 * count.
 */
package com.telvavik.deliveryguru.data.api.models

import network.ApiException

/** The server's check of the cart; [items] are the lines it corrected. */
data class CartValidationResponse(
    val warnings: List<Warning> = emptyList(),
    val shippingMethods: ShippingMethods? = null,
    val defaultValues: Map<String, Any?>? = null,
    val items: List<MenuItem> = emptyList(),
) {
    /** Set on the client when the check failed; never sent. */
    @Transient
    var apiException: ApiException? = null

    data class Warning(val code: String = "", val title: String = "", val description: String = "")
    data class ItemRef(val id: Long = 0)
    data class ModifierRef(val modifier: ItemRef = ItemRef(), val count: Int = 0)
    /**
     * A corrected cart line: the item id, its count, and its modifiers with their own counts.
     */
    data class MenuItem(val item: ItemRef = ItemRef(), val count: Int = 0, val modifiers: List<ModifierRef> = emptyList())
}
