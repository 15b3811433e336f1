/*
 * Persists the cart lines and promo codes as JSON in shared preferences and rebuilds each line
 * into a CartItem priced from the modifier prices in the menu cache. remember() must run for a
 * dish before its lines carry its current modifier prices and groups; otherwise its options cost
 * zero and the dish has no groups. Lines change only in memory until CartStore.save(), while each
 * promo code update is written at once.
 */
package repository

import android.content.Context
import cart.CartItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telvavik.deliveryguru.entity.BrandMenuStorageModel
import com.telvavik.deliveryguru.entity.MenuStorageModel
import com.telvavik.deliveryguru.utils.AppPreferences
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import java.math.BigDecimal
import java.util.concurrent.ConcurrentHashMap
import menu.ModifierMenuItem
import storage.CartLine
import storage.MenuItemEntity

/**
 * The stored cart: its lines and promo codes (kept in their own preferences file), and the signals
 * sent when they change. A cart item's id is the position of its line in [store].
 */
class CartRepository(context: Context, private val holder: MenuRepositoryHolder, private val gson: Gson) {

    private val prefs = context.getSharedPreferences("DeliveryGuruCart", Context.MODE_PRIVATE)

    /** Gets CartChanged whenever lines or promo codes change. */
    val changes: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    /**
     * Both Events instances forward into the same changes subject, so a subscriber cannot tell
     * their emissions apart by source.
     */
    val cartEvents = Events()

    val summaryEvents = Events()

    /** Menu items by id, for the stored lines. */
    val itemSource: MenuRepositoryHolder.Dao get() = holder.repository

    val store = CartStore()

    /**
     * Loaded once at construction; a missing key gives an empty list.
     */
    private val codes: MutableList<String> = load("promoCodes", object : TypeToken<MutableList<String>>() {})

    /**
     * A copy, so later changes to the codes do not show in a list already returned.
     */
    val promoCodes: List<String> get() = codes.toList()

    /** Modifier groups of dishes as the server last sent them; a cart item's dish carries them to the modifier screen. */
    private val groups = ConcurrentHashMap<Long, List<ModifierMenuItem.Group>>()

    /** Keeps [dish]'s modifier groups and caches their options' prices, which the cart's prices are computed from. */
    fun remember(dish: ModifierMenuItem) {
        groups[dish.id] = dish.groups
        val options = dish.groups.flatMap { it.options }
        // With no brand selected, the prices are stored under brand 0.
        val brandId = AppPreferences.selectedBrandId ?: 0
        val data = holder.cache.getDataSync() as? MenuStorageModel ?: MenuStorageModel()
        val brandMenu = data.brands[brandId] ?: BrandMenuStorageModel()
        // Cached prices of these options are replaced and all others are kept; e.g. cached A 1 and
        // B 2 with options B 3 and C 4 give A 1, B 3, C 4.
        val prices = brandMenu.modifiers.filter { known -> options.none { it.id == known.id } } + options.map { BrandMenuStorageModel.Modifier(it.id, it.price) }
        // The cache's model is replaced as a whole rather than changed in place.
        holder.cache.setData(data.copy(brands = data.brands + (brandId to brandMenu.copy(modifiers = prices))))
    }

    fun update(update: CartUpdate) {
        when (update.kind) {
            // Removing a code that is not there changes nothing, but the list is still written.
            0 -> codes.remove(update.code)
            // A code already present is not added again, so the list holds no duplicates.
            1 -> if (update.code !in codes) codes.add(update.code)
            else -> throw IllegalArgumentException("Unknown cart update ${update.kind}")
        }
        // apply() writes in the background; the in-memory list is already current when this
        // returns.
        prefs.edit().putString("promoCodes", gson.toJson(codes)).apply()
    }

    fun get(id: Long): CartItem {
        // An id past the end of the lines throws IndexOutOfBoundsException.
        val line = store.lines[id.toInt()]
        val item = itemSource.getItem(line.itemId) ?: throw NoSuchElementException("Menu item ${line.itemId} is not stored")
        return cartItem(id, line, item, false)
    }

    /** A line as the cart shows it; each chosen modifier counts once per unit, at its cached price. */
    fun cartItem(id: Long, line: CartLine, item: MenuItemEntity, unavailable: Boolean): CartItem {
        val prices = (holder.cache.getDataSync() as MenuStorageModel).brands[line.brandId]?.modifiers.orEmpty()
        val options = line.modifiers.flatMap { modifier ->
            val price = prices.firstOrNull { it.id == modifier.id }?.price ?: BigDecimal.ZERO
            // A modifier with no cached price costs zero; example: a modifier with count 2 and
            // cached price 1.50 becomes two options of 1.50 each, with empty names.
            List(modifier.count) { ModifierMenuItem.Option(modifier.id, "", price) }
        }
        // The groups are empty for a dish never passed to remember().
        val dish = ModifierMenuItem(item.id, item.name, item.price, unavailable = unavailable, groups = groups[item.id].orEmpty())
        return CartItem(id, dish, CartItem.Product(line.count, options))
    }

    /**
     * A missing key is parsed as an empty JSON array, so list types load empty.
     */
    private fun <T> load(key: String, type: TypeToken<T>): T =
        prefs.getString(key, null)?.let { gson.fromJson<T>(it, type.type) } ?: gson.fromJson("[]", type.type)

    /** Signals for the cart list and the price summary; both are shown from [changes]. Callable from any thread. */
    inner class Events {
        fun emit(value: Any) = changes.onNext(value)
    }

    inner class CartStore {
        private val stored: MutableList<CartLine> = load("lines", object : TypeToken<MutableList<CartLine>>() {})

        /**
         * A snapshot copy of the lines.
         */
        val lines: List<CartLine> get() = stored.toList()

        fun add(line: CartLine) {
            stored.add(line)
        }

        fun remove(line: CartLine) {
            // Removes only the first line equal to [line].
            stored.remove(line)
        }

        fun clear() = stored.clear()

        /**
         * Writes the whole list; add, remove and clear stay in memory only until this is called.
         */
        fun save() {
            prefs.edit().putString("lines", gson.toJson(stored)).apply()
        }
    }
}
