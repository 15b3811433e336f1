/*
 * Extension functions on CartManager that edit the stored cart lines and build what the server's
 * cart calls take. Each edit changes cartStore first, then rebuilds entries with reloadEntries,
 * then calls updateCart(true). requestBody reads the current calculation, and useCalculator feeds
 * a new one.
 */
package carts

import app.menu.MenuFunctionAdapter
import cart.CartEntry
import cart.CartManager
import com.telvavik.deliveryguru.utils.AppPreferences
import storage.CartLine
import okhttp3.ResponseBody
import storage.MenuItemModifier

/**
 * Rebuilds the entries from the stored lines; lines the server reported as changed stay marked. A line whose
 * dish left the stored menu keeps its last known dish, so the menu check (CartConsumer kind 3) lists it as gone.
 */
fun CartManager.reloadEntries() {
    // Marks are carried by line: only lines that were unavailable before and still have an entry
    // stay marked, and removed lines lose their mark.
    val changed = unavailable.map { it.cartLine }
    // A line whose item is found neither in the item source nor among the previous entries is left
    // out of entries but stays in cartStore.
    entries = cartStore.lines.mapNotNull { line -> (repository.itemSource.getItem(line.itemId) ?: entries.firstOrNull { it.cartLine == line }?.menuItem)?.let { CartEntry(line, it) } }
    unavailable = entries.filter { it.cartLine in changed }.toSet()
}

/** Sets the count of the line at [index] (a cart item's id); 0 or less removes it. */
fun CartManager.setCount(index: Int, count: Int) {
    // The index points into entries as they stand before this call.
    val line = entries[index].cartLine
    if (count > 0) line.count = count else cartStore.remove(line)
    reloadEntries()
    updateCart(true)
}

fun CartManager.removeLines(lines: List<CartLine>) {
    lines.forEach { cartStore.remove(it) }
    reloadEntries()
    updateCart(true)
}

/** Adds [count] of a dish; a line with the same dish and modifiers just grows. */
fun CartManager.addLine(itemId: Long, count: Int, modifiers: List<MenuItemModifier>) {
    // Modifier lists are compared with ==, so adding dish 7 twice with the same modifiers gives
    // one line of count 2.
    val same = cartStore.lines.firstOrNull { it.itemId == itemId && it.modifiers == modifiers }
    if (same != null) same.count += count
    else cartStore.add(CartLine(AppPreferences.selectedBrandId ?: 0, itemId).also { it.count = count; it.modifiers = modifiers })
    reloadEntries()
    updateCart(true)
}

/** The cart as the server's cart calls take it. */
fun CartManager.requestBody(): Map<String, Any?> = mapOf(
    "brandId" to (AppPreferences.selectedBrandId ?: 0),
    "regionId" to AppPreferences.geoRegionId,
    "shippingType" to AppPreferences.orderDetails.shippingType?.name,
    "items" to entries.map { entry ->
        mapOf("id" to entry.cartLine.itemId, "count" to entry.cartLine.count, "modifiers" to entry.cartLine.modifiers.map { mapOf("id" to it.id, "count" to it.count) })
    },
    "promoCodes" to repository.promoCodes,
    "total" to currentCalculation().total,
)

/** The server's calculator code becomes the active price calculation (MenuFunctionAdapter kinds 2 and 3). */
fun CartManager.useCalculator(body: ResponseBody) {
    // The response body is handed over first and the result is processed with true second; each
    // adapter is built and invoked at once.
    MenuFunctionAdapter(1, this, CartManager::class.java, "handleCalculatorResponse", "handleCalculatorResponse(Lokhttp3/ResponseBody;)V", 0, 2)(body)
    MenuFunctionAdapter(1, this, CartManager::class.java, "processCalculatorResult", "processCalculatorResult(Z)V", 0, 3)(true)
}
