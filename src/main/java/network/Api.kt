/*
 * Declares the backend's HTTP endpoints as Retrofit methods, grouped into sign-in, profile,
 * startup and geography, restaurants and menu, cart and checkout, orders, payments and
 * notifications. ApiClient.create turns the interface into the live client: each relative path is
 * resolved against its base URL, the bearer token is added, and every failure is mapped through
 * mapError. Calls return an RxJava Single for a parsed reply, or a Completable where only success
 * matters. JSON bodies without a model class are maps that Gson serializes. @JvmSuppressWildcards
 * keeps Kotlin from writing these Map and List types with wildcards, which Retrofit rejects in
 * method signatures.
 */
package network

import authflow.CaptchaResponse
import com.telvavik.deliveryguru.data.api.models.BonusHistoryResponse
import com.telvavik.deliveryguru.data.api.models.BrandsStartup
import com.telvavik.deliveryguru.data.api.models.CardPaymentInfoResponse
import com.telvavik.deliveryguru.data.api.models.CardsResponse
import com.telvavik.deliveryguru.data.api.models.CartValidationResponse
import com.telvavik.deliveryguru.data.api.models.CertificateResponse
import com.telvavik.deliveryguru.data.api.models.GeoZonesResponse
import com.telvavik.deliveryguru.data.api.models.GeozoneResponse
import com.telvavik.deliveryguru.data.api.models.MenuGroup
import com.telvavik.deliveryguru.data.api.models.MenuResponse
import com.telvavik.deliveryguru.data.api.models.Notification
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.data.api.models.OrderResponse
import com.telvavik.deliveryguru.data.api.models.PaymentStatusResponse
import com.telvavik.deliveryguru.data.api.models.Profile
import com.telvavik.deliveryguru.data.api.models.PromoCodeResponse
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.data.api.models.RegionSettings
import com.telvavik.deliveryguru.data.api.models.RestaurantFromServer
import com.telvavik.deliveryguru.data.api.models.RestaurantMarker
import com.telvavik.deliveryguru.data.api.models.RestaurantsResponse
import com.telvavik.deliveryguru.data.api.models.SaveProfileRequest
import com.telvavik.deliveryguru.data.api.models.StartupResponse
import com.telvavik.deliveryguru.data.api.models.StopListResponse
import com.telvavik.deliveryguru.data.api.models.TelegramAuthStartResponse
import com.telvavik.deliveryguru.data.api.models.TelegramAuthStatusResponse
import com.telvavik.deliveryguru.data.api.models.UndeliveredOrdersResponse
import com.telvavik.deliveryguru.data.api.models.auth.AuthRequestResponse
import com.telvavik.deliveryguru.data.api.models.auth.AuthTokenResponse
import com.telvavik.deliveryguru.data.api.models.auth.CaptchaRequest
import com.telvavik.deliveryguru.data.api.models.events.EventResponse
import com.telvavik.deliveryguru.data.api.models.geo.GeoCodeReverseResponse
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend calls the app makes. Request bodies without a model class are JSON objects given as maps. */
@JvmSuppressWildcards
interface Api {
    // Sign-in
    /** Whether a captcha must be solved before a code is sent; a solved captcha's token clears it. */
    @POST("auth/captcha")
    fun checkCaptcha(@Body request: CaptchaRequest): Single<CaptchaResponse>

    /** Body: {"phone": digits}. */
    @POST("auth/code")
    fun requestCode(@Body body: Map<String, Any?>): Single<AuthRequestResponse>

    /** Body: {"phone": digits, "code": code}. */
    @POST("auth/verify")
    fun verifyCode(@Body body: Map<String, Any?>): Single<AuthTokenResponse>

    /**
     * The three Telegram calls carry no body or query; only the interceptor's token header, when
     * one is set, goes with them.
     */
    @POST("auth/telegram")
    fun telegramStart(): Single<TelegramAuthStartResponse>

    /**
     * Returns the sign-in's current state each time it is called.
     */
    @GET("auth/telegram/status")
    fun telegramStatus(): Single<TelegramAuthStatusResponse>

    /**
     * Yields the same AuthTokenResponse type as verifyCode.
     */
    @POST("auth/telegram/token")
    fun telegramToken(): Single<AuthTokenResponse>

    // Profile
    @GET("profile")
    fun profile(): Single<Profile>

    /**
     * Sends the edited profile as JSON and parses the profile in the reply.
     */
    @PUT("profile")
    fun saveProfile(@Body request: SaveProfileRequest): Single<Profile>

    /**
     * As a Completable it reports only success or an error, and any reply body is not read.
     */
    @DELETE("profile")
    fun deleteProfile(): Completable

    // Startup, brands, regions, geography
    @GET("startup")
    fun startup(): Single<StartupResponse>

    /**
     * Brand startup data, from a separate path than startup above.
     */
    @GET("brands/startup")
    fun brandsStartup(): Single<BrandsStartup>

    /**
     * All regions in one list, with no paging.
     */
    @GET("regions")
    fun regions(): Single<List<Region>>

    /**
     * Retrofit fills {id} from regionId, e.g. regions/7; the settings and geozones calls below do
     * the same.
     */
    @GET("regions/{id}")
    fun region(@Path("id") regionId: Long): Single<Region>

    /**
     * Region settings come in their own model, apart from Region.
     */
    @GET("regions/{id}/settings")
    fun regionSettings(@Path("id") regionId: Long): Single<RegionSettings>

    /**
     * The region's geozones as one response object.
     */
    @GET("regions/{id}/geozones")
    fun geoZones(@Path("id") regionId: Long): Single<GeoZonesResponse>

    /**
     * Coordinates go in the query, e.g. geozones/check?latitude=55.75&longitude=37.61.
     */
    @GET("geozones/check")
    fun checkGeozone(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double): Single<GeozoneResponse>

    /**
     * Takes the same query shape as checkGeozone, parsed as a reverse-geocoding reply.
     */
    @GET("geocode/reverse")
    fun geocodeReverse(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double): Single<GeoCodeReverseResponse>

    /** The support page URL as a JSON string. */
    @GET("support/link")
    fun supportLink(): Single<String>

    // Restaurants
    @GET("restaurants")
    fun restaurants(@Query("regionId") regionId: Long): Single<RestaurantsResponse>

    /**
     * A single restaurant by path id, parsed as RestaurantFromServer rather than the list's model.
     */
    @GET("restaurants/{id}")
    fun restaurant(@Path("id") restaurantId: Long): Single<RestaurantFromServer>

    /**
     * Map markers for a region, returned as a plain list and keyed by the same regionId query as
     * restaurants.
     */
    @GET("restaurants/markers")
    fun restaurantMarkers(@Query("regionId") regionId: Long): Single<List<RestaurantMarker>>

    // Menu
    @GET("brands/{brandId}/menu")
    fun menu(@Path("brandId") brandId: Int): Single<MenuResponse>

    /**
     * Brand ids are Int in these menu calls, unlike the Long ids elsewhere.
     */
    @GET("brands/{brandId}/menu/groups")
    fun menuGroups(@Path("brandId") brandId: Int): Single<List<MenuGroup>>

    /**
     * The brand's stop list, fetched apart from the menu.
     */
    @GET("brands/{brandId}/stoplist")
    fun stopList(@Path("brandId") brandId: Int): Single<StopListResponse>

    /** A dish with its modifier groups, for the modifier screen. */
    @GET("menu/items/{id}/modifiers")
    fun menuItemModifiers(@Path("id") menuItemId: Long): Single<menu.ModifierMenuItem>

    /**
     * One event by id, the detail form of the events list below.
     */
    @GET("events/{id}")
    fun event(@Path("id") eventId: Long): Single<EventResponse>

    /** type: "news" or "actions". */
    @GET("events")
    fun events(@Query("type") type: String): Single<List<com.telvavik.deliveryguru.data.api.models.events.Event>>

    /**
     * Banners parse straight into the app's entity model, not an API model.
     */
    @GET("banners")
    fun banners(): Single<List<com.telvavik.deliveryguru.entity.Banner>>

    /** Body: {"reason", "comment", "photos": [uri]}. */
    @POST("feedback")
    fun sendFeedback(@Body body: Map<String, Any?>): Completable

    // Cart and checkout
    /** The calculator code for the cart; parsed on the client into a CalculatorResponse. Body: the cart. */
    @POST("cart/calculator")
    fun calculator(@Body cart: Map<String, Any?>): Single<ResponseBody>

    /** Body: {"brandId", "shippingType", "items": [{"id", "count", "modifiers": [{"id", "count"}]}], "promoCodes", ...}. */
    @POST("cart/validate")
    fun validateCart(@Body cart: Map<String, Any?>): Single<CartValidationResponse>

    /** Body: {"code": promo code, plus the cart fields}. */
    @POST("cart/promo")
    fun applyPromoCode(@Body body: Map<String, Any?>): Single<PromoCodeResponse>

    /** Body: {"code": certificate code}. */
    @POST("certificates/apply")
    fun applyCertificate(@Body body: Map<String, Any?>): Single<CertificateResponse>

    // Orders
    @POST("orders")
    fun createOrder(@Body order: Map<String, Any?>): Single<OrderResponse>

    /**
     * Same reply type as createOrder.
     */
    @GET("orders/{id}")
    fun getOrder(@Path("id") orderId: Long): Single<OrderResponse>

    /**
     * All orders in one list, with no paging.
     */
    @GET("orders")
    fun orders(): Single<List<Order>>

    /**
     * Undelivered orders come wrapped in their own response.
     */
    @GET("orders/undelivered")
    fun undeliveredOrders(): Single<UndeliveredOrdersResponse>

    /**
     * Cancelling is a POST action on the order, while deleteOrder below sends DELETE to it.
     */
    @POST("orders/{id}/cancel")
    fun cancelOrder(@Path("id") orderId: Long): Completable

    /**
     * A Completable like the other order actions.
     */
    @DELETE("orders/{id}")
    fun deleteOrder(@Path("id") orderId: Long): Completable

    /** Hides an active order from the main screen. */
    @POST("orders/{id}/hide")
    fun hideOrder(@Path("id") orderId: Long): Completable

    /** Body: {"rating": 1..5}. */
    @POST("orders/{id}/rating")
    fun rateOrder(@Path("id") orderId: Long, @Body body: Map<String, Any?>): Completable

    // Payments
    @GET("orders/{id}/payment/form")
    fun paymentForm(@Path("id") orderId: Long): Single<CardPaymentInfoResponse>

    /**
     * OnlinePaymentPresenter.checkPaymentStatus calls this repeatedly to follow a payment.
     */
    @GET("orders/{id}/payment/status")
    fun paymentStatus(@Path("id") orderId: Long): Single<PaymentStatusResponse>

    /** Body: {"token": Google Pay token}. */
    @POST("orders/{id}/payment/google-pay")
    fun googlePay(@Path("id") orderId: Long, @Body body: Map<String, Any?>): Completable

    /**
     * Cancels the order's payment; no body is sent.
     */
    @POST("orders/{id}/payment/cancel")
    fun cancelPayment(@Path("id") orderId: Long): Completable

    /**
     * Saved cards in one response object.
     */
    @GET("cards")
    fun cards(): Single<CardsResponse>

    /**
     * Card ids are strings, unlike order ids.
     */
    @DELETE("cards/{id}")
    fun deleteCard(@Path("id") cardId: String): Completable

    /**
     * Binding ids are strings as well; the call removes one binding.
     */
    @DELETE("sbp-bindings/{id}")
    fun deleteSbpBinding(@Path("id") bindingId: String): Completable

    /** Bonus points history, [page] from 0. */
    @GET("bonus/history")
    fun bonusHistory(@Query("page") page: Int): Single<BonusHistoryResponse>

    // Notifications
    @GET("notifications")
    fun loadNotifications(): Single<List<Notification>>

    /**
     * Marks everything as read in one call, with no ids sent.
     */
    @POST("notifications/read")
    fun markAllRead(): Completable

    /**
     * DELETE on the collection itself clears every notification.
     */
    @DELETE("notifications")
    fun clearNotifications(): Completable
}
