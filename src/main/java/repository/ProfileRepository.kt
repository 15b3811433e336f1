/*
 * Fetches the profile, keeps the latest one in profile, and logs and reports failed requests.
 */
package repository

import com.telvavik.deliveryguru.data.api.models.Profile
import io.reactivex.rxjava3.core.Single
import logging.Logger
import network.Api
import network.ApiException
import reporting.ApiErrorReporter

/** The signed-in user's profile, kept after each load or save. */
class ProfileRepository(val api: Api) {
    @Volatile
    var profile: Profile? = null
        private set

    /**
     * The profile is kept only on success; a failure leaves the earlier one.
     */
    fun get(): Single<Profile> = withErrorHandling(api.profile(), "profile").doOnSuccess(::save)

    fun save(profile: Profile) {
        this.profile = profile
    }

    /** Logs the failure under [tag] and reports server errors; the error still reaches the subscriber. */
    fun <T : Any> withErrorHandling(single: Single<T>, tag: String): Single<T> =
        single.doOnError { e ->
            Logger.error(e, "$tag request failed")
            // Only an ApiException goes to analytics; other errors are only logged.
            if (e is ApiException) ApiErrorReporter.report(e)
        }
}
