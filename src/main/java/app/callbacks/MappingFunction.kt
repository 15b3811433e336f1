/*
 * Gathers small one-argument transformations, with the kind code choosing which one invoke runs.
 * Each branch casts the input to the type it expects, so a mismatched input throws
 * ClassCastException. Some branches only cause side effects, such as logging, analytics or
 * preference updates, and return Unit, null or Irrelevant.INSTANCE. Others extract a field, build
 * a new object or return an RxJava Single.
 */
package app.callbacks

import addressform.AddressSnapshot as AddressInfo
import app.comparators.ComparatorAdapter
import kotlinx.coroutines.CoroutineDispatcher as Dispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher as ExecutorDispatcher
import app.gestures.GesturesPluginImpl
import app.gestures.MapPlugin
import app.gestures.settings.GesturesSettings
import logging.Logger as Log
import io.reactivex.rxjava3.core.Single as Result
import app.reporting.Reporter
import network.ApiException
import network.ErrorType
import network.ListResult
import com.telvavik.deliveryguru.cartmanager.Discount
import com.telvavik.deliveryguru.data.api.models.GeozoneResponse
import com.telvavik.deliveryguru.data.api.models.PaymentMethod
import com.telvavik.deliveryguru.data.api.models.Profile
import com.telvavik.deliveryguru.data.api.models.PromoCodeResponse
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.data.api.models.RestaurantsResponse
import com.telvavik.deliveryguru.data.api.models.StopListResponse
import com.telvavik.deliveryguru.data.api.models.geo.GeoCodeReverseResponse
import com.telvavik.deliveryguru.entity.OrderDetails
import com.telvavik.deliveryguru.utils.AnalyticsTracker
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.Irrelevant

class MappingFunction(@JvmField val kind: Int) : Function1<Any?, Any?> {

    /**
     * Ignores the Reporter and builds the 0x0F variant, which reports a failure and yields
     * Single.just(false).
     */
    constructor(source: Reporter) : this(0xF)

    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0x00 -> (value as PromoCodeResponse).promoCode
            0x01 -> (value as RestaurantsResponse).restaurants
            0x02 -> (value as ListResult).data as List<*>
            0x03 -> ListResult(value as List<*>, null)
            // Turns a list into a Single. An empty list gives an error Single carrying
            // UNKNOWN_ERROR; otherwise the Single holds the first element. A null first element
            // throws instead of being emitted.
            0x04 -> {
                val restaurants = value as List<*>
                if (restaurants.isNotEmpty()) Result.just(restaurants.first()!!)
                else Result.error<Any>(ApiException(ErrorType.UNKNOWN_ERROR, emptyList(), 0, null))
            }
            0x05 -> (value as List<*>).sortedWith(ComparatorAdapter(11))
            0x06 -> (value as StopListResponse).let { Irrelevant.INSTANCE }
            // For input 42 the result is the text tagIds LIKE "%42%".
            0x07 -> "tagIds LIKE \"%${value as Long}%\""
            0x08 -> {
                // Converts the flag to a number for analytics: a region whose restaurants are
                // working is tracked with isWorkingHours = 1, otherwise 0.
                val isWorkingHours = if ((value as Region).restaurantsWorking()) 1 else 0
                AnalyticsTracker.trackEvent("menu opened", mapOf("isWorkingHours" to isWorkingHours))
                Unit
            }
            0x09 -> {
                Log.error(value as Throwable)
                Unit
            }
            0x0A -> (value as Discount).name
            // The cast to GesturesPluginImpl throws for any other MapPlugin implementation.
            // Settings are replaced only while rotation is on, so a map whose rotation is already
            // off is left untouched. The branch always returns null.
            0x0B -> {
                val plugin = value as MapPlugin
                val impl = plugin as GesturesPluginImpl
                val settings = impl.internalSettings
                // Switch rotation off and keep every other gesture setting as it was
                if (settings.rotateEnabled) {
                    impl.internalSettings = GesturesSettings(
                        false,
                        settings.pinchToZoomEnabled,
                        settings.scrollEnabled,
                        settings.simultaneousRotateAndPinchToZoomEnabled,
                        settings.pitchEnabled,
                        settings.scrollMode,
                        settings.doubleTapToZoomInEnabled,
                        settings.doubleTouchToZoomOutEnabled,
                        settings.quickZoomEnabled,
                        settings.focalPoint,
                        settings.pinchToZoomDecelerationEnabled,
                        settings.rotateDecelerationEnabled,
                        settings.scrollDecelerationEnabled,
                        settings.increaseRotateThresholdWhenPinchingToZoom,
                        settings.increasePinchToZoomThresholdWhenRotating,
                        settings.zoomAnimationAmount,
                        settings.pinchScrollEnabled,
                    )
                }
                null
            }
            0x0C -> {
                val response = value as GeoCodeReverseResponse
                // Copies city, street, building and coordinates from the reverse geocoding reply,
                // passing false for the fourth argument.
                AddressInfo(
                    response.city,
                    response.street,
                    response.building,
                    false,
                    response.latitude,
                    response.longitude,
                )
            }
            0x0D -> {
                Log.write("")
                Unit
            }
            // Accepts any geozone reply and always maps it to true.
            0x0E -> (value as GeozoneResponse).let { true }
            // Any Throwable is absorbed: the failure is reported and the result is a Single of
            // false rather than an error.
            0x0F -> (value as Throwable).let {
                Reporter.notifyFailure()
                Result.just(false)
            }
            // Clears the saved payment choice when the profile email is empty and the region
            // requires an email for the saved payment type. For example, an empty email and a map
            // entry of true for that type drop the method, card and SBP binding. A missing map
            // entry counts as not required.
            0x10 -> {
                val (first, second) = value as Pair<*, *>
                val region = first as Region
                val profile = second as Profile
                val paymentMethod: PaymentMethod? = AppPreferences.orderDetails.paymentMethod
                if (paymentMethod != null && profile.email.isEmpty() &&
                    region.emailRequiredForPaymentMethods[paymentMethod.type] == true
                ) {
                    val details: OrderDetails = AppPreferences.orderDetails
                    details.paymentMethod = null
                    details.card = null
                    details.sbpBinding = null
                    // Assigns the edited details back through the AppPreferences setter, then also
                    // clears the separate paymentMethod preference.
                    AppPreferences.orderDetails = details
                    AppPreferences.paymentMethod = null
                }
                Unit
            }
            0x11 -> (value as Pair<*, *>).let { Unit }
            0x12 -> {
                Log.error(value as Throwable)
                Unit
            }
            // Kinds 0x13 to 0x15 are plain helpers: an iterator over a sequence, the value
            // unchanged, and a null test.
            0x13 -> (value as Sequence<*>).iterator()
            0x14 -> value
            0x15 -> value == null
            // These are safe casts: a value of another type yields null instead of an exception.
            // The else branch does the same for ExecutorDispatcher.
            0x16 -> value as? Dispatcher
            else -> value as? ExecutorDispatcher
        }
    }
}
