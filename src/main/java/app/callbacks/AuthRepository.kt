/*
 * Keeps the signed-in state in the stored auth token and pushes each change made through saveToken
 * or logout into authorizedSubject. Writes to the token made elsewhere do not reach subscribers.
 */
package app.callbacks

import com.telvavik.deliveryguru.data.api.models.auth.AuthTokenResponse
import com.telvavik.deliveryguru.utils.AppPreferences
import io.reactivex.rxjava3.subjects.BehaviorSubject
import network.Api

/** Whether the user is signed in (a stored auth token) and the sign-in calls. */
class AuthRepository(val api: Api) {
    /** The token of a solved captcha, sent with the next sign-in request. */
    var captchaToken: String? = null

    /** The current signed-in state, replayed to each new subscriber. */
    val authorizedSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(isAuthorized())

    /**
     * Any non-empty token counts as signed in; the token itself is not checked here.
     */
    fun isAuthorized(): Boolean = AppPreferences.authToken.isNotEmpty()

    fun saveToken(response: AuthTokenResponse) {
        AppPreferences.authToken = response.authToken
        // A response without a refresh token stores an empty string, never null.
        AppPreferences.refreshToken = response.refreshToken ?: ""
        authorizedSubject.onNext(true)
    }

    fun logout() {
        AppPreferences.authToken = ""
        AppPreferences.refreshToken = ""
        authorizedSubject.onNext(false)
    }
}
