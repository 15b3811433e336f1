package repository

import app.callbacks.AuthRepository
import com.telvavik.deliveryguru.data.api.models.auth.AuthTokenResponse
import editprofile.callbacks.ResponseHandler
import io.reactivex.rxjava3.core.Single
import network.Api

/** Sign-in through Telegram: start it, poll its state, then take the token. */
class TelegramRepository(private val api: Api, private val authRepository: AuthRepository) {

    /** The Telegram link the user opens to confirm the sign-in. */
    fun start(): Single<String> = api.telegramStart().map { ResponseHandler(18)(it) as String }

    /** Whether the user has confirmed; a lost connection counts as not yet. */
    @Suppress("UNCHECKED_CAST")
    fun status(): Single<Boolean> = api.telegramStatus()
        .map { ResponseHandler(16)(it) as Boolean }
        .onErrorResumeNext { ResponseHandler(17)(it) as Single<Boolean> }

    /** The token of the confirmed sign-in; it is stored, so the user is signed in afterwards. */
    fun fetchAuth(): Single<AuthTokenResponse> = api.telegramToken().doOnSuccess(authRepository::saveToken)
}
