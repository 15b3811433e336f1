/*
 * Drives the cart screen. It renders the cart on each change once a region is known, and it
 * recalculates through the server's calculator when the promo codes change or the state was
 * invalidated. It also runs the checkout check. Edits go through CartManager extensions, and promo
 * checks go through a PromoCodePresenter that answers via the PromoView callbacks. Rx work runs on
 * io, results are delivered on the main thread, and subscriptions are kept in disposables.
 */
package cartscreen

import app.dispatch.DispatchTask
import app.promo.PromoCodePresenter
import app.promo.PromoView
import base.BasePresenter
import cart.Cart
import cart.CartManager
import cart.CartState
import carts.addLine
import carts.removeLines
import carts.requestBody
import carts.setCount
import carts.useCalculator
import cart.CartItem
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.CartValidationResponse
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.ui.cart.recommended.RecommendedView
import com.telvavik.deliveryguru.utils.CartChanged
import com.telvavik.deliveryguru.utils.AppSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import java.util.ArrayList
import menu.MenuRepository
import model.Product
import network.Api
import network.ApiException
import network.ErrorType
import repository.CartRepository
import repository.CartUpdate
import repository.RegionRepository
import storage.CartLine

/** The cart screen: shows the cart on every change, edits it, applies promo codes and checks it for checkout. */
class CartPresenter(
    val cartManager: CartManager,
    val cartRepository: CartRepository,
    private val regionRepository: RegionRepository,
    private val menuRepository: MenuRepository,
    val repeatOrderInteractor: RepeatOrderInteractor,
    private val api: Api,
) : BasePresenter<CartView>(), PromoView {
    /**
     * Shared with row clicks through the adapter; valid false makes the next getValidationResult
     * recalculate.
     */
    val cartState = CartState()
    /**
     * Null until a region load succeeds; render does nothing until then.
     */
    private var region: Region? = null
    /**
     * Set by askRemove and consumed by removeItems, which the dialog's confirm button runs.
     */
    private var pendingRemoval: List<CartLine> = emptyList()
    /**
     * The last code sent for checking, so a failure is reported against it.
     */
    private var promoCode = ""
    /**
     * The promo codes last seen by subscribe; each change is compared against them to tell whether
     * a new calculation is needed.
     */
    private var shownCodes = cartRepository.promoCodes
    private val promoPresenter = PromoCodePresenter(api, this) { cartRepository.promoCodes }

    /**
     * Changes are delivered on the main thread, so the first render comes after the screen built its
     * views. Promo codes are priced by the server's calculator, so a changed set fetches a new one.
     */
    fun subscribe() {
        disposables.add(cartRepository.changes.observeOn(AndroidSchedulers.mainThread()).subscribe({
            // Unchanged codes only rerender from the current calculation.
            if (cartRepository.promoCodes == shownCodes) return@subscribe render()
            shownCodes = cartRepository.promoCodes
            cartState.invalidate()
            getValidationResult()
        }, { view?.handleError(it) }))
    }

    /** Reloads the region and, when the cart state was invalidated or never calculated, the prices; never opens checkout. */
    fun getValidationResult() {
        // Recalculates when the state was invalidated or when no active order exists yet.
        val recalculate = !cartState.valid || cartManager.activeOrder == null
        // Reset before the request so repeated calls do not recalculate again; the error handler
        // invalidates it so the next call retries.
        cartState.valid = true
        // The calculation finishes before the region is emitted, so render sees the new prices.
        disposables.add(regionRepository.get().flatMap { region -> (if (recalculate) calculate() else Completable.complete()).toSingleDefault(region) }
            .subscribeOn(AppSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                region = it
                view?.setRegion(it)
                render()
            }, {
                cartState.invalidate()
                view?.handleError(it)
            }))
    }

    /** The order button: the server checks the cart, and the screen decides whether checkout opens. */
    fun validateForCheckout() {
        // A failed check becomes a response carrying the error (wrapped as UNKNOWN_ERROR unless it
        // is an ApiException), so it still reaches onValidationResult. Modifier groups are fetched
        // only for dishes the server returned with modifiers. Region failures go to handleError.
        disposables.add(regionRepository.get().flatMap { region ->
            api.validateCart(cartManager.requestBody())
                .onErrorReturn { e -> CartValidationResponse().also { it.apiException = e as? ApiException ?: ApiException(ErrorType.UNKNOWN_ERROR, cause = e) } }
                .flatMap { r -> loadModifiers(r.items.filter { it.modifiers.isNotEmpty() }.map { it.item.id }).toSingleDefault(r) }
                .map { region to it }
        }
            .subscribeOn(AppSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (region, response) ->
                this.region = region
                view?.setRegion(region)
                // The server's corrections (clamped counts, modifiers no longer offered) replace those dishes' lines,
                // priced with the modifier prices loaded above, so the cart's total is the server's.
                if (response.items.isNotEmpty()) DispatchTask(cartManager, 10, response.items).run()
                view?.onValidationResult(response)
            }, { view?.handleError(it) }))
    }

    /** The modifier screen for [item]'s line opens once its dish's modifier groups are known. */
    fun editModifiers(item: CartItem, open: () -> Unit) {
        disposables.add(loadModifiers(listOf(item.dish.id)).observeOn(AndroidSchedulers.mainThread()).subscribe({ open() }, { view?.handleError(it) }))
    }

    /**
     * Fetches each distinct dish once, one request at a time, and stores every answer in the
     * repository. An empty list completes at once, and the first failure ends the chain.
     */
    private fun loadModifiers(dishIds: List<Long>): Completable = Observable.fromIterable(dishIds.distinct())
        .concatMapSingle { api.menuItemModifiers(it) }.doOnNext(cartRepository::remember).ignoreElements().subscribeOn(AppSchedulers.io())

    /** The modifier screen changed the cart. */
    fun onModifiersEdited() = cartState.invalidate()

    fun applyPromoCode(code: String) {
        promoCode = code
        disposables.add(promoPresenter.check(code, cartManager.requestBody()))
    }

    override fun applyPromo(code: String, usePoints: Boolean) {
        cartRepository.update(CartUpdate(code, 1))
        // The change reaches subscribe, which sees a new code set, invalidates the state and
        // recalculates.
        cartRepository.changes.onNext(CartChanged)
        view?.showPromoResult(code, true)
        view?.clearPromoInput()
    }

    override fun showMaxPromoCodes(max: Int) {
        view?.showErrorDialog(cartManager.context.getString(R.string.promo_code_limit, max))
    }

    override fun showError(message: String) {
        view?.showPromoResult(promoCode, false)
    }

    /** A count of 0 or less asks first whether to remove the line. */
    fun changeCount(item: CartItem, count: Int) {
        if (count <= 0) return askRemove(item)
        // The item's id serves as the index into entries.
        cartManager.setCount(item.id.toInt(), count)
    }

    fun askRemove(item: CartItem) {
        // Only one line is queued, so a second askRemove before the dialog is answered replaces
        // it.
        pendingRemoval = listOf(cartManager.entries[item.id.toInt()].cartLine)
        view?.showItemCountDialog(item.product.count)
    }

    fun removeItems() {
        cartManager.removeLines(pendingRemoval)
        pendingRemoval = emptyList()
    }

    fun addProduct(product: Product) {
        cartManager.addLine(product.id, 1, emptyList())
    }

    /** Up to five visible dishes of the menu that are not in the cart yet, chosen again on every cart change. */
    fun loadRecommended(target: RecommendedView) {
        // startWithItem gives a first list without waiting for a change. switchMapSingle drops a
        // menu request that is still pending when the cart changes again.
        disposables.add(cartRepository.changes.startWithItem(CartChanged).observeOn(AppSchedulers.io()).switchMapSingle { menuRepository.getMenu(false) }
            .map { menu ->
                val inCart = cartManager.entries.map { it.menuItem.id }.toSet()
                menu.items.filter { !it.hidden && it.id !in inCart }.take(5).map { Product(it.id, it.name, null, it.price) }
            }
            .subscribeOn(AppSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(target::setProducts) { view?.handleError(it) })
    }

    /**
     * The calculator body is applied as a side effect; the Completable only signals completion or
     * the error.
     */
    private fun calculate(): Completable = api.calculator(cartManager.requestBody()).doOnSuccess { cartManager.useCalculator(it) }.ignoreElement()

    /** Free lines (gifts of a promo) are listed after the paid ones; unavailable lines stay listed and are also given apart. */
    private fun render() {
        val region = region ?: return
        val items = cartManager.items
        val unavailable = items.filter { it.dish.unavailable }
        // A zero-priced unavailable line is kept in regular and also listed in unavailable, so it
        // is never shown as a promo gift.
        val (promo, regular) = items.partition { it.price().signum() == 0 && !it.dish.unavailable }
        val calculation = cartManager.currentCalculation()
        view?.renderCart(Cart(calculation, regular, promo, unavailable), region)
        // A code that names one of the calculation's discounts is labelled with its percent, e.g.
        // SALE −10%; any other code shows as the bare code.
        view?.showAppliedDiscounts(ArrayList(cartRepository.promoCodes.map { code ->
            DiscountItem(calculation.discounts.firstOrNull { it.name == code }?.let { "${it.name} −${it.percent}%" } ?: code, code)
        }))
    }
}
