/*
 * Drives the cart's order button. Each result pushed into calculatorResults is combined with the
 * current region into a CartOrderInfo and rendered on the main thread, for as long as a view is
 * attached.
 */
package ordermvp

import app.callbacks.CartItemsProvider
import cart.CalculatorResult
import cart.CartManager
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.AppSchedulers
import com.telvavik.deliveryguru.utils.ValueUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.subjects.BehaviorSubject
import logging.Logger

/**
 * Joins each calculation with the current region. Prices count as calculated once the server's
 * calculator is active for a non-empty cart; today's hours are passed only while closed now.
 */
class CartOrderPresenter(private val schedulers: AppSchedulers, private val cartManager: CartManager, private val cartItemsProvider: CartItemsProvider) {
    /**
     * Fed from outside the presenter; because a BehaviorSubject replays its latest value, a view
     * that attaches late still gets the latest result.
     */
    val calculatorResults: BehaviorSubject<CalculatorResult> = BehaviorSubject.create()
    private var disposable: Disposable? = null

    /**
     * Disposing first keeps a single subscription, serving whichever view attached last.
     */
    fun attach(view: CartOrderView) {
        disposable?.dispose()
        val region = App.instance.appComponent.regionRepository.get().subscribeOn(schedulers.io()).toObservable()
        // Nothing renders until both the region and a result have arrived; after that, every new
        // result renders again.
        disposable = Observable.combineLatest(region, calculatorResults, BiFunction { r: Region, result: CalculatorResult ->
            val calculated = cartManager.activeOrder != null && cartItemsProvider.items().isNotEmpty()
            CartOrderInfo(r, calculated, result, closedHour(r))
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(view::render) { Logger.error(it) }
    }

    /**
     * Ends the current subscription, whichever view it serves.
     */
    fun detach(view: CartOrderView) {
        disposable?.dispose()
        disposable = null
    }

    /**
     * Uses the chosen shipping type, or delivery when none is set. Returns null when the region
     * lacks that method, has no hours for today, or is open now. For example, at 23:00 region
     * time, after Monday's hours have ended, Monday's WorkingHour comes back.
     */
    private fun closedHour(region: Region) = region.getShippingMethod(AppPreferences.orderDetails.shippingType ?: ShippingType.DELIVERY)?.let { method ->
        val now = ValueUtils.nowAt(region.utcOffset)
        method.workingHoursMap()[now.dayOfWeek]?.takeUnless { it.isWorking(now) }
    }
}
