package app.menu

import com.telvavik.deliveryguru.data.api.models.MenuGroup

/** A top-level menu group with its visible subgroups. */
data class MenuBranch(val group: MenuGroup, val subgroups: List<MenuGroup>)
