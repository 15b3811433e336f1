/*
 * A menu group; subgroups holds child group ids, and hidden flags the group.
 */
package com.telvavik.deliveryguru.data.api.models

data class MenuGroup(
    val id: Long = 0,
    val name: String = "",
    val isTopLevelGroup: Boolean = false,
    val subgroups: List<Long> = emptyList(),
    val hidden: Boolean = false,
)
