/*
 * CartEntry is a plain class, so sets of entries compare them by identity.
 */
package cart

import storage.CartLine
import storage.MenuItemEntity

/** A stored cart line with its menu item; [pendingRemoval] marks lines the server no longer confirmed. */
class CartEntry(val cartLine: CartLine, val menuItem: MenuItemEntity) {
    var pendingRemoval: Boolean = false
}
