/*
 * Groups many unrelated single-argument callbacks into one function object, selected by kind, for
 * use in RxJava chains and other handlers. Each branch casts its argument to the type it expects,
 * so the wrong type for a kind throws ClassCastException. Some kinds map a response to a value,
 * and some return an Observable or Single for a flatMap-style caller. Others store data in
 * AppPreferences or only log or report errors and return Unit. Kinds outside 0 to 28 reach the
 * last branch.
 */
package editprofile.callbacks

import androidx.activity.OnBackPressedCallback
import com.telvavik.deliveryguru.data.api.models.BrandsStartup
import com.telvavik.deliveryguru.data.api.models.CardsResponse
import com.telvavik.deliveryguru.data.api.models.CartValidationResponse
import com.telvavik.deliveryguru.data.api.models.OrderResponse
import com.telvavik.deliveryguru.data.api.models.PaymentStatusResponse
import com.telvavik.deliveryguru.data.api.models.RegionSettings
import com.telvavik.deliveryguru.data.api.models.TelegramAuthStartResponse
import com.telvavik.deliveryguru.data.api.models.TelegramAuthStatusResponse
import com.telvavik.deliveryguru.data.api.models.UndeliveredOrdersResponse
import com.telvavik.deliveryguru.data.api.models.auth.AuthTokenResponse
import com.telvavik.deliveryguru.data.api.models.events.EventResponse
import com.telvavik.deliveryguru.entity.ClientStatus
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.ErrorReporter
import com.telvavik.deliveryguru.utils.Irrelevant
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.exceptions.UndeliverableException
import logging.Logger
import network.ApiException
import network.ErrorType
import network.ListResult
import app.notifications.NotificationsStates
import app.notifications.NotificationsLoadedState as NotificationsLoaded
import okhttp3.ResponseBody
import reporting.ApiErrorReporter

/** Each kind is a separate callback used by a different caller. */
class ResponseHandler(val kind: Int) : (Any?) -> Any? {

    // The second argument is not used.
    constructor(kind: Int, ignored: Any?) : this(kind)

    /**
     * The return type is Any? so each kind can return Unit, a mapped value or a reactive source;
     * each caller must expect the type its kind produces.
     */
    override operator fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                p1 as OnBackPressedCallback
                return Unit
            }

            1 -> {
                val notifications = p1 as List<*>
                // An empty list gives NotificationsStates.EMPTY rather than a loaded state with no
                // items.
                return if (notifications.isNotEmpty()) NotificationsLoaded(notifications) else NotificationsStates.EMPTY
            }

            2 -> {
                Logger.error(p1 as Throwable)
                return Unit
            }

            3 -> {
                val status = p1 as PaymentStatusResponse
                // IN_PROGRESS is passed on as a new Exception to Observable.error. Every other status goes
                // to Observable.just unchanged.
                return when (status.status) {
                    PaymentStatusResponse.Status.IN_PROGRESS -> Observable.error(Exception())
                    else -> Observable.just(status)
                }
            }

            4 -> {
                p1 as Throwable
                // Any throwable other than UndeliverableException is rethrown unchanged, so only UndeliverableException reaches
                // Logger.error.
                if (p1 !is UndeliverableException) throw p1

                Logger.error(p1)

                return Unit
            }

            5 -> {
                p1 as Irrelevant
                return Unit
            }

            6 -> {
                p1 as Throwable
                Logger.error(p1, "Error loading calculator")
                return Unit
            }

            7 -> {
                p1 as ResponseBody
                // The body's content is ignored, and Irrelevant is returned for every body.
                return Irrelevant
            }

            8 -> {
                p1 as OnBackPressedCallback
                return Unit
            }

            9 -> {
                val cartValidationResponse = p1 as CartValidationResponse
                // Warnings take precedence, and only the first one is reported. Its status code
                // comes from the attached exception, or 200 when there is none. For example, two
                // warnings and no exception report the first warning with 200. The exception is
                // reported on its own only when there are no warnings.
                if (cartValidationResponse.warnings.isNotEmpty()) {
                    val apiException = cartValidationResponse.apiException
                    val statusCode = apiException?.statusCode ?: 200
                    val warning = cartValidationResponse.warnings.first()

                    ErrorReporter.reportWarning(warning.code, statusCode, warning.title, warning.description)
                } else {
                    cartValidationResponse.apiException?.let {
                        ApiErrorReporter.report(it)
                    }
                }
                return Unit
            }

            10 -> {
                p1 as Throwable
                // Only ApiException instances are reported; other throwables are neither reported
                // nor rethrown.
                if (p1 is ApiException) ApiErrorReporter.report(p1)
                return Unit
            }

            11 -> {
                val cartValidationResponse = p1 as CartValidationResponse
                val details = AppPreferences.orderDetails
                val userPaymentBindings = AppPreferences.userPaymentBindings
                val cards = userPaymentBindings.cards
                val paymentMethod = details.paymentMethod
                // The single bound card is selected only when the payment method type is
                // "online_card" and exactly one card exists. With zero or two cards, the details
                // stay unchanged.
                if (paymentMethod != null && paymentMethod.type == "online_card" && cards.size == 1) {
                    details.card = cards.first()
                    AppPreferences.orderDetails = details
                }
                return Unit
            }

            12 -> {
                val regionSettings = p1 as RegionSettings
                Logger.d("json = $regionSettings")
                AppPreferences.regionSettings = regionSettings
                // Settings are stored before the Single is returned, so anything that runs after
                // it succeeds reads the new regionSettings.
                return Single.just(Irrelevant)
            }

            13 -> {
                val throwable = p1 as Throwable
                Logger.error(throwable)
                // A blocked customer or missing navigationItems both yield Single.error with the
                // error. Any other error is dropped and Single.just(Irrelevant) is returned.
                return if (throwable is ApiException && throwable.errorType == ErrorType.CUSTOMER_BLOCKED) {
                    Single.error(throwable)
                } else if (AppPreferences.navigationItems == null) {
                    Single.error(throwable)
                } else {
                    Single.just(Irrelevant)
                }
            }

            14 -> {
                p1 as List<*>
                return Unit
            }

            15 -> {
                val auth = p1 as AuthTokenResponse
                AppPreferences.authToken = auth.authToken
                return Unit
            }

            // Kinds 16, 18, 21 and 23 each unwrap one field from their response object.
            16 -> {
                val response = p1 as TelegramAuthStatusResponse
                return response.isAuthorized
            }

            17 -> {
                p1 as Throwable
                // Only an ApiException of NO_INTERNET_CONNECTION maps to Single.just(false). Every
                // other throwable goes to Single.error.
                if (p1 !is ApiException || p1.errorType != ErrorType.NO_INTERNET_CONNECTION) {
                    return Single.error<Boolean>(p1)
                }
                return Single.just(false)
            }

            18 -> {
                val response = p1 as TelegramAuthStartResponse
                return response.telegramUrl
            }

            19 -> {
                val response = p1 as List<*>
                // Kinds 19 and 24 both wrap the list in a ListResult with null as the second
                // argument.
                return ListResult(response, null)
            }

            20 -> {
                val brandsStartup = p1 as BrandsStartup
                // A BLOCKED status becomes an ApiException of CUSTOMER_BLOCKED, the same error
                // type that kind 13 passes on as an error rather than dropping.
                return if (brandsStartup.status == ClientStatus.BLOCKED) {
                    Single.error(
                        ApiException(
                            ErrorType.CUSTOMER_BLOCKED,
                            emptyList(),
                            0,
                            null
                        )
                    )
                } else {
                    Single.just(brandsStartup)
                }
            }

            21 -> {
                val response = p1 as EventResponse
                return response.event
            }

            22 -> {
                val response = p1 as List<*>
                // Returns the list's size, which is 0 for an empty list.
                return response.size
            }

            23 -> {
                val orderResponse = p1 as OrderResponse
                return orderResponse.order
            }

            24 -> {
                val response = p1 as List<*>
                return ListResult(response, null)
            }

            25 -> {
                val undeliveredOrdersResponse = p1 as UndeliveredOrdersResponse
                // True when at least one undelivered order is present.
                return undeliveredOrdersResponse.orders.isNotEmpty()
            }

            26 -> {
                p1 as Throwable
                // Every error, whatever its type, yields Single.just(false).
                return Single.just(false)
            }

            27 -> {
                val response = p1 as CardsResponse
                // The stored cards are what kind 11 later reads through userPaymentBindings.
                AppPreferences.userPaymentBindings = response
                return Unit
            }

            28 -> {
                p1 as CardsResponse
                return Irrelevant
            }

            else -> {
                // The argument must still be a Throwable. It is dropped in favour of a successful
                // Single.just(Irrelevant).
                p1 as Throwable
                return Single.just(Irrelevant)
            }
        }
    }
}
