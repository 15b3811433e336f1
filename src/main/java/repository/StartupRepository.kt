/*
 * Fetches the startup settings and stores them into AppPreferences, then fetches the brands
 * startup and stores it as well; the two calls run one after the other. The settings are stored
 * before the brands are requested, so a failed brands call leaves new settings next to the old
 * brands. The result is widened to Any so that the ResponseHandler kind 13 fallback can stand in
 * for it, and the Completable carries no value.
 */
package repository

import com.telvavik.deliveryguru.data.api.models.BrandsStartup
import com.telvavik.deliveryguru.data.api.models.StartupResponse
import com.telvavik.deliveryguru.utils.AppPreferences
import editprofile.callbacks.ResponseHandler
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import network.Api

/** Loads the app's startup settings and the brands into AppPreferences. */
class StartupRepository(private val api: Api) {

    /**
     * A blocked customer fails; other errors are dropped as long as settings from an earlier
     * start are stored (ResponseHandler kinds 20 and 13).
     */
    @Suppress("UNCHECKED_CAST")
    fun loadStartup(): Completable = api.startup()
        .doOnSuccess(::store)
        .flatMap { api.brandsStartup() }
        .flatMap { ResponseHandler(20)(it) as Single<BrandsStartup> }
        .doOnSuccess { AppPreferences.brandsStartup = it }
        .map<Any> { it }
        .onErrorResumeNext { ResponseHandler(13)(it) as Single<Any> }
        .ignoreElement()

    /**
     * Every field is overwritten, even with null values, except regionSettings, which keeps its
     * earlier value when the startup has none.
     */
    private fun store(startup: StartupResponse) = with(AppPreferences) {
        this.startup = startup
        mapServer = startup.mapServer
        mapPrimaryLanguage = startup.mapPrimaryLanguage
        currencyCode = startup.currencyCode
        language = startup.language
        isSingleRestaurant = startup.isSingleRestaurant
        navigationItems = startup.navigation
        shippingMethods = startup.shippingMethods
        vatMessage = startup.vatMessage
        personCountEnabled = startup.personCountEnabled
        onlinePaymentMaxTime = startup.onlinePaymentMaxTime
        multibrandCardStyle = startup.multibrandCardStyle
        multibrandBannersPosition = startup.multibrandBannersPosition
        authMethodType = startup.authMethodType
        startup.regionSettings?.let { regionSettings = it }
        useExtendedTerms = startup.useExtendedTerms
        checkoutInfoText = startup.checkoutInfoText
        hideCheckoutComment = startup.hideCheckoutComment
    }
}
