package menu

import com.telvavik.deliveryguru.data.api.models.MenuGroup
import model.Product

/** One dish row of the main menu, with the group (and subgroup) it is listed under. */
data class MenuItemEntry(val product: Product, val group: MenuGroup, val subgroup: MenuGroup?)
