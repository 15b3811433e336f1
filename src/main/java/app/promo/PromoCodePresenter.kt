/*
 * Sends the code with the cart to the server on an IO thread and handles the answer on the main
 * thread through two MenuFunctionAdapter instances, one for the code and one for errors. validate
 * later applies the promo that is kept.
 */
package app.promo

import app.menu.MenuFunctionAdapter
import com.telvavik.deliveryguru.data.api.models.PromoCode
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.AppSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import network.Api

/** Checks a promo code on the server; MenuFunctionAdapter kinds 6 and 7 take the answer to [view]. */
class PromoCodePresenter(private val api: Api, val view: PromoView, val promoStore: PromoStore) {
    var promo: PromoCode? = null

    fun interface PromoStore {
        fun activeCodes(): Collection<*>
    }

    /**
     * The code is added to the cart map under the key "code", replacing any entry with that key.
     * The returned Disposable is the caller's to dispose.
     */
    fun check(code: String, cart: Map<String, Any?>): Disposable {
        val onCode = MenuFunctionAdapter(1, this, PromoCodePresenter::class.java, "apply", "apply(Lapp/promo/PromoCodePresenter;Lcom/telvavik/deliveryguru/data/api/models/PromoCode;)V", 0, 6)
        val onError = MenuFunctionAdapter(1, this, PromoCodePresenter::class.java, "showError", "showError(Lapp/promo/PromoCodePresenter;Ljava/lang/Throwable;)V", 0, 7)
        return api.applyPromoCode(cart + ("code" to code))
            .subscribeOn(AppSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onCode(it.promoCode) }, { onError(it) })
    }

    /** The code passed the limit of codes used together: apply it. */
    fun validate() {
        // Does nothing while no promo is kept. Whether points are used follows the region
        // settings, or their defaults.
        promo?.let { view.applyPromo(it.code, AppPreferences.regionSettingsOrDefault.pointsSettings.enabled) }
    }
}
