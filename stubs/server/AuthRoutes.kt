// Backend stand-in: sign-in calls of network.Api (captcha check, SMS code, telegram) and account deletion.
package server

import authflow.CaptchaResponse
import com.telvavik.deliveryguru.data.api.models.TelegramAuthStartResponse
import com.telvavik.deliveryguru.data.api.models.TelegramAuthStatusResponse
import com.telvavik.deliveryguru.data.api.models.auth.AuthRequestResponse
import com.telvavik.deliveryguru.data.api.models.auth.AuthTokenResponse
import com.telvavik.deliveryguru.data.api.models.auth.CaptchaRequest
import java.util.UUID
import java.util.WeakHashMap
import kotlin.random.Random

/**
 * Sign-in state of one server. Tests may read [codes] (the code last sent to each phone), require a
 * captcha, or keep telegram from confirming.
 */
class AuthState {
    var captchaRequired = false
    var telegramConfirms = true
    val codes = HashMap<String, String>()
    val sentAt = HashMap<String, Long>()
    var telegramSession: String? = null

    companion object {
        const val RETRY_SECONDS = 60
    }
}

private val authStates = WeakHashMap<StubServer, AuthState>()

val StubServer.auth: AuthState get() = authStates.getOrPut(this) { AuthState() }

fun StubServer.authRoutes() {
    // Any solved captcha's token is accepted.
    route("POST", "auth/captcha") { call ->
        CaptchaResponse(auth.captchaRequired && call.body<CaptchaRequest>().token.isNullOrBlank())
    }
    route("POST", "auth/code") { call ->
        val phone = call.bodyJson.asJsonObject.get("phone")?.asString.orEmpty()
        if (!phone.matches(Regex("\\d{10,15}"))) throw HttpError(400, "INVALID_PHONE", "Check the phone number")
        val now = System.currentTimeMillis()
        if (now - (auth.sentAt[phone] ?: 0L) < AuthState.RETRY_SECONDS * 1000L) {
            throw HttpError(409, "ALREADY_SENT", "The code has already been sent")
        }
        auth.codes[phone] = Random.nextInt(10000).toString().padStart(4, '0')
        auth.sentAt[phone] = now
        AuthRequestResponse(AuthState.RETRY_SECONDS)
    }
    route("POST", "auth/verify") { call ->
        val body = call.bodyJson.asJsonObject
        val phone = body.get("phone")?.asString.orEmpty()
        if (auth.codes[phone] == null || auth.codes[phone] != body.get("code")?.asString) {
            throw HttpError(400, "INVALID_CODE", "Wrong code")
        }
        auth.codes.remove(phone)
        auth.sentAt.remove(phone)
        AuthTokenResponse(data.newSession(phone), UUID.randomUUID().toString())
    }
    // One telegram sign-in at a time; the bot confirms it for the seeded user's account.
    route("POST", "auth/telegram") {
        val session = UUID.randomUUID().toString()
        auth.telegramSession = session
        TelegramAuthStartResponse("https://t.me/stub_auth_bot?start=$session")
    }
    route("GET", "auth/telegram/status") { TelegramAuthStatusResponse(auth.telegramSession != null && auth.telegramConfirms) }
    route("POST", "auth/telegram/token") {
        if (auth.telegramSession == null || !auth.telegramConfirms) throw HttpError(401, "UNAUTHORIZED", "Telegram did not confirm")
        auth.telegramSession = null
        AuthTokenResponse(data.newSession(StubData.PHONE), UUID.randomUUID().toString())
    }
    route("DELETE", "profile") { call ->
        val phone = data.phoneOf(call)
        data.profiles.remove(phone)
        data.sessions.values.removeAll { it == phone }
        Unit
    }
}
