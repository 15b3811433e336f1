/*
 * Fetches a dish's modifiers for the view. On save it records the dish in the cart repository,
 * then either appends a cart line or replaces the modifiers of an existing line and asks the cart
 * to reload and recalculate.
 */
package modifiers

import base.BasePresenter
import cart.CartManager
import carts.addLine
import carts.reloadEntries
import com.telvavik.deliveryguru.utils.AppSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import menu.ModifierMenuItem
import network.Api
import storage.MenuItemModifier

/** Loads a dish with its modifier groups and saves the chosen options into the cart. */
class ModifiersPresenter(private val api: Api, private val cartManager: CartManager) :
    BasePresenter<ModifiersView>() {

    /**
     * Failures reach the user only when the view is a BaseActivity, through its dialog manager.
     */
    fun bind(menuItemId: Long) {
        disposables.add(api.menuItemModifiers(menuItemId)
            .subscribeOn(AppSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.onItemSelected(it) }, { (view as? base.BaseActivity)?.dialogManager?.showError(it) }))
    }

    /**
     * With [lineIndex] the options replace those of that cart line, else the dish is added. The
     * dish's option prices go to the cached modifier prices the cart's prices are computed from.
     */
    fun save(lineIndex: Long?, menuItem: ModifierMenuItem, options: List<ModifierMenuItem.Option>) {
        // The dish is remembered first, so its option prices are cached before the cart reprices
        // the line.
        cartManager.repository.remember(menuItem)
        // Each chosen option goes in with count 1.
        val modifiers = options.map { MenuItemModifier(it.id, 1) }
        // An index outside the cart's entries falls back to adding a new line, the same as a null
        // index.
        val line = lineIndex?.let { cartManager.entries.getOrNull(it.toInt())?.cartLine }
        if (line == null) {
            cartManager.addLine(menuItem.id, 1, modifiers)
        } else {
            // The line is changed in place, so entries are reloaded and the cart updated
            // afterwards for the change to show.
            line.modifiers = modifiers
            cartManager.reloadEntries()
            cartManager.updateCart(true)
        }
    }
}
