/*
 * Keeps the app's user, session and configuration values in SharedPreferences, each exposed as a
 * Kotlin property whose delegate comes from BasePreferences and is bound to a string key. Scalars
 * go through the typed helpers (kStr, kBool, kLong, kInt and nullable variants). Structured
 * objects go through kJson or classProp, and userPaymentBindings is serialized by hand with moshi.
 * A few read-only values are computed from stored ones: currency, locale, settings and
 * regionSettingsOrDefault. The alias members at the end delegate to earlier properties, so each
 * pair shares one stored key.
 */
package com.telvavik.deliveryguru.utils

import android.content.Context
import android.content.SharedPreferences
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.data.api.models.BrandsStartup
import com.telvavik.deliveryguru.data.api.models.CardsResponse
import com.telvavik.deliveryguru.data.api.models.ExternalBonusPoints
import com.telvavik.deliveryguru.data.api.models.NavigationJson
import com.telvavik.deliveryguru.data.api.models.PaymentMethod
import com.telvavik.deliveryguru.data.api.models.RegionSettings
import com.telvavik.deliveryguru.data.api.models.RestaurantFromServer
import com.telvavik.deliveryguru.data.api.models.ShippingMethods
import com.telvavik.deliveryguru.data.api.models.StartupResponse
import com.telvavik.deliveryguru.entity.AuthMethodType
import com.telvavik.deliveryguru.entity.OrderDetails
import com.telvavik.deliveryguru.entity.RatingPromptType
import java.util.Locale

/**
 * Touching any member first initializes this object, which reads App.instance and its
 * appComponent, so it can only be used once those are available.
 */
object AppPreferences : BasePreferences(App.instance, App.instance.appComponent.moshi()) {
    /**
     * Name of the private preferences file opened for the public sharedPreferences field.
     */
    private const val SHARED_PREF_NAME = "DeliveryGuru"

    /**
     * The locale getter uses a stored language code only when it appears in this list.
     */
    val SUPPORTED_LANGUAGES = listOf("en", "ru", "ar", "ky")

    //<editor-fold desc="User data">

    val sharedPreferences: SharedPreferences =
        App.instance.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)

    private val appMoshi = App.instance.appComponent.moshi()

    var navigationItems: NavigationJson? by kJson<NavigationJson>("NAVIGATION_ITEMS")

    var shippingMethods: ShippingMethods? by kJson<ShippingMethods>("SHIPPING_METHODS")

    var orderDetails: OrderDetails by classProp<OrderDetails>("ORDER_DETAILS")

    var paymentMethod: PaymentMethod? by kJson<PaymentMethod>("PAYMENT_METHOD_NEW")

    var geoRegionId: Long by kLong("GEO_REGION_ID")

    var uuid: String by kStr("USER_UUID")

    /**
     * Reads the JSON under "userPaymentBindings", with "" when the key is missing, and parses it
     * with moshi. When that gives null, a new CardsResponse() is returned, so callers never
     * receive null.
     */
    var userPaymentBindings: CardsResponse
        get() = moshi.fromJson(
            preferences.getString("userPaymentBindings", ""),
            CardsResponse::class.java
        ) ?: CardsResponse()
        set(value) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            preferences.edit()
                .putString("userPaymentBindings", moshi.toJson(value))
                .apply()
        }

    var auid: String? by kStrNullable("AUID")

    var lastGeoZoneId: Long by kLong("LAST_GEO_ZONE_ID")

    var isSingleRestaurant: Boolean by kBool("SINGLE_RESTAURANT")

    var geoZoneRestaurantId: Long by kLong("GEO_ZONE_RESTAURANT_ID")

    var selectedRestaurant: RestaurantFromServer? by kJson<RestaurantFromServer>("selectedRestaurant")

    var regionSettings: RegionSettings? by classProp<RegionSettings>("regionSettings")

    var pushToken: String by kStr("pushToken")

    var closedDialogShown: Boolean by kBool("CLOSED_DIALOG_SHOWN")

    var swipeTipShown: Boolean by kBool("SWIPE_TIP_SHOWN")

    var resetPaymentMethod: Boolean by kBool("RESET_PAYMENT_METHOD")

    var sortRestaurantsByName: Boolean by kBool("SORT_RESTAURANTS_BY_NAME", true)

    var refreshToken: String by kStr("REFRESH_TOKEN")

    var authToken: String by kStr("AUTH_TOKEN")

    var serverTime: Long by kLong("SERVER_TIME")

    var deviceTime: Long by kLong("DEVICE_TIME")

    var appLaunchCount: Int by kInt("APP_LAUNCH_COUNT")

    var lastPaymentMethodPrice: Int by kInt("LAST_PAYMENT_METHOD_PRICE") // last selected payment method price

    /**
     * Inside with(orderDetails), paymentMethod and changeFor resolve to members of OrderDetails
     * when it declares them, ahead of this object's paymentMethod. Example: type "cash", changeFor
     * set, lastPaymentMethodPrice 500 and totalPrice 650 gives true; totalPrice 500 gives false,
     * as does any non-cash type.
     */
    fun updateResetPaymentFlag(totalPrice: Int) {
        resetPaymentMethod = with(orderDetails) {
            if (paymentMethod?.type != "cash") false
            else if (changeFor == null) false
            else totalPrice != lastPaymentMethodPrice
        }
    }

    var isRegionConfirmed: Boolean by kBool("isRegionConfirmed", true)

    var authMethodType: AuthMethodType? by classProp<AuthMethodType>("authMethodType")
    //</editor-fold>

    //<editor-fold desc="App state">
    var language: String by kStr("language")

    var settingsLanguage: String by kStr("settingsLanguage")

    var currencyCode: String by kStr("currencyCode")

    /** Currency for [currencyCode]; unknown codes fall back to RUB. */
    val currency: Currency
        get() = try {
            // Uppercasing with Locale.ROOT lets a code such as "rub" match the RUB name regardless
            // of the device locale's case rules.
            Currency.valueOf(currencyCode.uppercase(Locale.ROOT))
        } catch (e: Throwable) {
            // Catching Throwable means any failure in the lookup, not only an unmatched name,
            // yields RUB.
            Currency.RUB
        }

    /**
     * UI locale: the settings language, else the catalog language,
     * else the device locale when the code is not supported.
     */
    val locale: Locale
        get() {
            var lang = settingsLanguage
            if (lang.isEmpty()) {
                lang = language
            }
            // The country always comes from the device default. Example: an empty
            // settingsLanguage, language "ru" and a device country "KG" give Locale("ru", "KG").
            // Language "de" is not in the list, so the device default locale is returned
            // unchanged.
            return if (SUPPORTED_LANGUAGES.contains(lang)) {
                Locale(lang, Locale.getDefault().country)
            } else {
                Locale.getDefault()
            }
        }

    var mapPrimaryLanguage: String by kStr("mapPrimaryLanguage")

    var mapServer: String by kStr("mapServer")

    var addressSelected: Boolean by kBool("addressSelected")

    var personCountEnabled: Boolean by kBool("personCountEnabled")

    var vatMessage: String by kStr("vatMessage")

    var onlinePaymentMaxTime: Int by kInt("onlinePaymentMaxTime")

    var menuCellType: String by kStr("menuCellType")

    var menuDeliveryTypeStyle: String by kStr("menuDeliveryTypeStyle")

    var regionOnMainScreenEnabled: Boolean by kBool("regionOnMainScreenEnabled")

    var showDeliveryPriceInMenu: Boolean by kBool("showDeliveryPriceInMenu")

    var showModifiersOnProductScreen: Boolean by kBool("showModifiersOnProductScreen")

    var useLegalInfoText: Boolean by kBool("USE_LEGAL_INFO_TEXT")

    var hideCheckoutComment: Boolean by kBool("HIDE_CHECKOUT_COMMENT")

    var selectedBrandId: Int? by kIntNullable("selectedBrandId")

    var externalBonusPoints: ExternalBonusPoints? by kJson<ExternalBonusPoints>("externalBonusPoints")

    var startup: StartupResponse? by classProp<StartupResponse>("startup")

    var brandsStartup: BrandsStartup? by classProp<BrandsStartup>("brandsStartup")

    var isMenuLoaded: Boolean by kBool("isMenuLoaded")

    var multibrandBannersPosition: String by kStr("multibrandBannersPosition")

    var multibrandCardStyle: String by kStr("multibrandCardStyle")
    //</editor-fold>

    var ratingPromptType: RatingPromptType? by kJson<RatingPromptType>("ratingPromptType")

    var useExtendedTerms: Boolean by kBool("useExtendedTerms")

    var checkoutInfoText: String by kStr("checkoutInfoText")

    var loyaltyCard: String? by kStrNullable("loyaltyCard")

    /** Startup settings; before the first startup load they read as the defaults. */
    val settings: StartupResponse get() = startup ?: StartupResponse()

    // Other names the callers use for the values above.
    fun useExtendedTerms() = useExtendedTerms
    /**
     * Read-only function and property forms of stored values; they never write.
     */
    fun isAddressSelected() = addressSelected
    val isSortRestaurantsByName get() = sortRestaurantsByName
    /** The region's settings; before they are loaded they read as the defaults. */
    val regionSettingsOrDefault: RegionSettings get() = regionSettings ?: RegionSettings()
    /**
     * Each alias delegates to a property reference, so reads and writes go through the referenced
     * property's key. For example, workingHoursDialogShown and closedDialogShown both use
     * CLOSED_DIALOG_SHOWN.
     */
    var workingHoursDialogShown by ::closedDialogShown
    var savedPaymentMethod by ::paymentMethod
    var restaurant by ::selectedRestaurant
    var commentDisabled by ::hideCheckoutComment
    var peopleCountEnabled by ::personCountEnabled
}
