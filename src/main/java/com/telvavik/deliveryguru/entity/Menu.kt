/*
 * Pairs menu groups with items; visibleGroups drops hidden groups and keeps the rest in order.
 */
package com.telvavik.deliveryguru.entity

import com.telvavik.deliveryguru.data.api.models.MenuGroup
import storage.MenuItemEntity

/** The whole menu of the selected brand. */
data class Menu(val groups: List<MenuGroup> = emptyList(), val items: List<MenuItemEntity> = emptyList()) {
    fun visibleGroups(): List<MenuGroup> = groups.filterNot { it.hidden }
}
