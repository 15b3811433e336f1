/*
 * Drives sign-in for AuthView. Every server call goes through subscribe, which runs it in the
 * background, delivers on the main thread and keeps the subscription in disposables. Results reach
 * the view through PresenterCallback kinds and PhoneCallback. The captcha path checks the token
 * and then requests the code, while telegram sign-in ends in loadProfile once its tokens are
 * stored.
 */
package authflow

import app.callbacks.ActionConsumer
import app.callbacks.AuthRepository
import base.BasePresenter
import com.bumptech.glide.AppHelpers
import com.telvavik.deliveryguru.data.api.models.SaveProfileRequest
import com.telvavik.deliveryguru.data.api.models.auth.CaptchaRequest
import com.telvavik.deliveryguru.utils.AppSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import javax.inject.Inject
import network.ApiClient
import repository.BrandsRepository
import repository.ProfileRepository
import repository.TelegramRepository

/** Phone and telegram sign-in: captcha check, code request and check, then the profile. */
class AuthPresenter @Inject constructor(
    val brandsRepository: BrandsRepository,
    val authRepository: AuthRepository,
    val telegramRepository: TelegramRepository,
    val profileRepository: ProfileRepository,
) : BasePresenter<AuthView>() {
    val schedulers = AppSchedulers

    /**
     * Both lambdas are wrapped in ActionConsumer. Kinds 21 and 6 get no special handling there, so
     * each lambda receives the value or the Throwable as is.
     */
    private fun <T : Any> subscribe(call: Single<T>, onSuccess: (Any?) -> Unit, onError: (Any?) -> Unit) {
        disposables.add(
            call.subscribeOn(schedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ActionConsumer(21, onSuccess), ActionConsumer(6, onError)),
        )
    }

    /** The solved captcha's token is kept for every later check, and the code is asked for again. */
    fun onCaptchaToken(phone: String, token: String) {
        authRepository.captchaToken = token
        view?.showLoading()
        // The captcha answer goes to PhoneCallback, which may go on to request the code. A failure
        // is reported as a failed code request.
        subscribe(AppHelpers.withApiErrors(authRepository.api.checkCaptcha(CaptchaRequest(token))), PhoneCallback(this, phone, 1), PresenterCallback(this, 1))
    }

    fun requestCode(phone: String) {
        // Shows no loading itself; on the captcha path loading is already showing.
        subscribe(AppHelpers.withApiErrors(authRepository.api.requestCode(mapOf("phone" to phone))), PresenterCallback(this, 2), PresenterCallback(this, 1))
    }

    /**
     * A right code gives the tokens; they are saved before the profile is loaded with them. A profile without a
     * name takes the [name] typed on the form; failing to save it does not undo the sign-in.
     */
    fun verifyCode(phone: String, code: String, name: String) {
        view?.showLoading()
        // Errors from the code check or the profile load both reach kind 3, the code error. If the
        // profile load fails, the tokens are already saved.
        val call = AppHelpers.withApiErrors(authRepository.api.verifyCode(mapOf("phone" to phone, "code" to code)))
            .doOnSuccess { authRepository.saveToken(it) }
            .flatMap { profileRepository.get() }
            .flatMap { p ->
                if (p.name.isNotEmpty()) return@flatMap Single.just(p)
                // Only the name is replaced; email, birthday, gender and both subscription flags
                // are sent back as they were loaded.
                val request = SaveProfileRequest(name, p.email, p.birthday, p.gender, p.emailSubscriptionEnabled, p.smsSubscriptionEnabled)
                profileRepository.withErrorHandling(AppHelpers.withApiErrors(profileRepository.api.saveProfile(request)), "profile")
                    .doOnSuccess(profileRepository::save).onErrorReturnItem(p)
            }
        subscribe(call, PresenterCallback(this, 4), PresenterCallback(this, 3))
    }

    fun startTelegram() {
        view?.showLoading()
        // The telegram link goes to kind 5, and any failure goes to kind 8, the error dialog.
        subscribe(telegramRepository.start(), PresenterCallback(this, 5), PresenterCallback(this, 8))
    }

    /** After telegram's tokens are stored (TelegramRepository.fetchAuth) the profile is loaded with them. */
    fun loadProfile() {
        subscribe(profileRepository.get(), PresenterCallback(this, 4), PresenterCallback(this, 8))
    }

    /** Page addresses of the links in the agreement texts: 0 SMS newsletter terms, 1 terms, 2 privacy policy. */
    fun linkUrl(kind: Int): String = ApiClient.baseUrl + LINKS[kind]

    companion object {
        /**
         * Indexed by kind, so this order must match AuthClickAction's kinds; each path is appended
         * to the API base URL.
         */
        private val LINKS = listOf("legal/sms-terms", "legal/terms", "legal/policy")
    }
}
