/*
 * Runs phone-number sign-in. The user enters a phone number and accepts the terms, and
 * sendAuthCode starts a captcha check on the presenter. The AuthView overrides below turn
 * responses and errors into screen changes, such as showing the code step, showing code errors or
 * opening the required-data screen. A receiver fed by the SMS Retriever fills the code field from
 * the incoming message, while CodeViewController owns the code widgets, error text and resend
 * timer. binding, codeViewController and captchaController are lateinit and set only in onCreate,
 * so every other method must run after it.
 */
package com.telvavik.deliveryguru.ui.auth

import app.notifications.DismissAction
import app.callbacks.ActionConsumer as ListenerAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.TextAppearanceSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModelProvider
import animations.SimpleAnimationListener
import authflow.AuthClickAction
import authflow.AuthClickListener
import authflow.AuthFocusListener
import authflow.AuthPresenter
import authflow.AuthTextListener
import authflow.AuthView
import authflow.ClickableLinkSpan
import authflow.CodeViewController
import authflow.PhoneCallback
import authflow.PresenterCallback
import errors.WebErrorHandler
import androidx.activity.addCallback
import base.BaseActivity
import bindings.AuthBinding
import callbacks.AnimatorEndListener
import callbacks.BackPressedCallback
import renvetro.ContextAvailableListener as ContextAvailableCallback
import captcha.WebViewHolder
import checks.AuthCheckListener
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.Profile
import com.telvavik.deliveryguru.data.api.models.auth.AuthRequestResponse
import com.telvavik.deliveryguru.data.api.models.auth.CaptchaRequest
import com.telvavik.deliveryguru.entity.AuthMethodType
import com.telvavik.deliveryguru.ui.widget.CodeEditText
import com.telvavik.deliveryguru.ui.widget.PhoneCodeView
import com.telvavik.deliveryguru.utils.AnalyticsTracker
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.PermissionUtils
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dialogs.DialogManager
import dagger.hilt.internal.GeneratedComponentManager
import holders.CodeHolder
import androidx.core.text.HtmlCompat
import insets.EdgeToEdgeHelper
import intents.IntentFactory
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern
import javax.inject.Inject
import launchers.ActivityLauncher
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import dagger.hilt.android.internal.managers.ActivityComponentManager
import network.ApiException
import network.ErrorType
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.i18n.phonenumbers.NumberParseException as PhoneParseException
import repository.BrandsRepository
import app.callbacks.MappingFunction
import requireddata.RequiredDataIntents
import com.google.android.gms.auth.api.phone.SmsRetriever
import utilities.KeyboardVisibility
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import watchers.AuthWatcher

/**
 * Activity авторизации по номеру телефона.
 *
 * Флоу: ввод телефона и согласие с правилами -> отправка кода -> ввод кода.
 * Если у бренда включён telegram, доступен вход через [TelegramAuthActivity].
 * Если бренд требует email, дату рождения или пол, а в профиле их нет,
 * открывается экран обязательных данных.
 *
 * Аналитика:
 * - "auth telegram opened" — переход на telegram-flow
 * - "login screen opened" — показ первого шага
 * - "sms code screen opened" — переключение на шаг кода
 * - "required auth data screen opened" — переход на экран обязательных данных
 * - "send auth form" — отправка формы
 *
 * После успешной авторизации возвращает `RESULT_OK` через [setResult].
 */
class AuthActivity :
    BaseActivity(),
    AuthView,
    GeneratedComponentManager<Any> {
    /**
     * Set in onCreateInternal only when the application is a Hilt component manager, and cleared
     * in onDestroy; it stays null otherwise, hence the safe call there.
     */
    private var savedStateHandleHolder: SavedStateHandleHolder? = null

    override fun generatedComponent(): Any = getComponentManager().generatedComponent()

    @Volatile
    private var componentManager: ActivityComponentManager? = null
    private val componentLock = Any()
    var injected = false
    private lateinit var binding: AuthBinding
    private lateinit var codeViewController: CodeViewController
    private lateinit var captchaController: WebViewHolder
    private lateinit var slideAnimation: Animation

    /** The SMS Retriever's message holds the sent code: its digits fill the code field, which then checks it. */
    private val smsReceiver = object : BroadcastReceiver() {
        // When the extra is missing, orEmpty yields an empty message, the regex finds nothing and
        // the code field is left untouched.
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE).orEmpty()
            // Only a standalone run of exactly CODE_LENGTH digits matches, and only the first one
            // is used. With a length of 4, "code 1234, ref 987654" gives "1234", while "12345"
            // alone matches nothing.
            Regex("\\b\\d{${CodeHolder.CODE_LENGTH}}\\b").find(message)?.let { setSmsCode(it.value) }
        }
    }

    /**
     * Wraps the default factory with Hilt's activity factory, so ViewModels requested from this
     * activity are created through it.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    @Inject
    lateinit var brandsRepository: BrandsRepository

    @Inject
    lateinit var activityLauncher: ActivityLauncher

    @Inject
    lateinit var presenter: AuthPresenter

    override val titleResId: Int
        get() = 2131886252

    /**
     * Lazily creates one ActivityComponentManager per activity. The second null check inside the
     * lock stops two threads that both saw null from creating two managers.
     */
    fun getComponentManager(): ActivityComponentManager {
        if (componentManager == null) {
            synchronized(
                componentLock,
            ) {
                if (componentManager == null) {
                    componentManager =
                        ActivityComponentManager(this)
                }
            }
        }
        return componentManager as ActivityComponentManager
    }

    /**
     * The listener is registered in init because ComponentActivity dispatches context-available
     * listeners inside its own onCreate, before this class's onCreate reads brandsRepository or
     * presenter.
     */
    init {
        addOnContextAvailableListener(ContextAvailableCallback(this, 19))
    }

    /**
     * Strips every non-digit from the formatted number, e.g. "+7 (912) 345-67-89" becomes
     * "79123456789".
     */
    fun getPhoneDigits(): String {
        val value: String = binding.phoneInput.getPhoneNumber()
        val p: Pattern = Pattern.compile("[^\\d]")
        val m: Matcher = p.matcher(value)
        return m.replaceAll("")
    }

    /**
     * Calls super.onCreate first, then gives the saved-state holder the default creation extras if
     * it is not yet valid.
     */
    fun onCreateInternal(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (application is GeneratedComponentManager<*>) {
            val component = getComponentManager().getSavedStateHandleHolder()
            savedStateHandleHolder = component
            if (component.isInvalid()) {
                component.setExtras(defaultViewModelCreationExtras)
            }
        }
    }

    /**
     * The order matters: onCreateInternal must run before any view or injected field is touched,
     * and updateButtonsState runs at the end so the buttons start out matching the empty inputs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        onCreateInternal(savedInstanceState)
        binding = AuthBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdgeHelper.applyInsets(
            binding.root,
            true,
        )

        // Разметка поля кода зависит от способа авторизации.
        val codeHolder: CodeHolder
        // Both branches inflate a layout into codeContainer and look the field up by the same view
        // id, but cast it to a different widget type. The CodeHolder type tag must match the cast,
        // because showCodeScreen picks its cast from that tag.
        if (AppPreferences.authMethodType == AuthMethodType.SMS) {
            layoutInflater.inflate(2131493138, binding.codeContainer, true)
            val codeView: View = findViewById(2131296534)
            codeHolder = CodeHolder(28, codeView as CodeEditText)
        } else {
            layoutInflater.inflate(2131493119, binding.codeContainer, true)
            val codeView: View = findViewById(2131296534)
            codeHolder = CodeHolder(27, codeView as PhoneCodeView)
        }
        codeViewController =
            CodeViewController(
                this,
                binding,
                codeHolder,
                WebErrorHandler(this),
            )
        // Skipped on recreation, e.g. after rotation, so the event is logged once per visit.
        if (savedInstanceState == null) {
            AnalyticsTracker.logEvent("login screen opened", null)
        }
        setupToolbar(binding.toolbarLayout.toolbar)
        binding.toolbarLayout.toolbar.setNavigationIcon(R.drawable.ic_close_24)
        onBackPressedDispatcher.addCallback(
            this,
            true,
            BackPressedCallback(13, this),
        )
        CodeHolder(21).attach(this, binding.cartOrderButton.container, false, null)
        captchaController =
            WebViewHolder(
                binding,
                WebErrorHandler(this),
            )
        binding.phoneInput.setOnFocusChangeListener(AuthFocusListener(this, 1))

        slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_to_right)

        // With the Telegram method, the Telegram and SMS buttons replace the single login button.
        // Without it, only the login button shows.
        val telegramFlow = brandsRepository.currentBrand().additionalAuthMethods.contains("telegram")
        binding.telegramButton.visibility = if (telegramFlow) View.VISIBLE else View.GONE
        binding.smsButton.visibility = if (telegramFlow) View.VISIBLE else View.GONE
        binding.loginButton.visibility = if (!telegramFlow) View.VISIBLE else View.GONE

        binding.phoneInput.textChangedListener = AuthTextListener(this)

        binding.termsCheckBox.setOnCheckedChangeListener(AuthCheckListener(this, 1))

        // Four cases from two flags. For example, promo enabled and extended terms off picks
        // reg_dialog_verbose_promo_disagree.
        val replace1: String =
            if (presenter.brandsRepository.isPromoEnabled() && AppPreferences.useExtendedTerms()) {
                this.getString(R.string.reg_dialog_verbose_promo_agree)
            } else if (presenter.brandsRepository.isPromoEnabled() && !AppPreferences.useExtendedTerms()) {
                this.getString(R.string.reg_dialog_verbose_promo_disagree)
            } else if (!presenter.brandsRepository.isPromoEnabled() && AppPreferences.useExtendedTerms()) {
                this.getString(R.string.reg_dialog_verbose_agree)
            } else {
                this.getString(R.string.reg_dialog_verbose_disagree)
            }

        val substring2: String =
            if (AppPreferences.useExtendedTerms()) {
                this.getString(R.string.reg_dialog_terms_conditions)
            } else {
                this.getString(R.string.reg_dialog_terms)
            }
        val substring3: String = this.getString(R.string.reg_dialog_policy)
        val spannable: SpannableStringBuilder = SpannableStringBuilder(replace1)
        // Case-sensitive search, so a phrase whose wording or case differs from the full text
        // gives -1 and gets no span.
        val startIndex: Int = replace1.indexOf(substring2, 0, false)
        val startIndex2: Int = replace1.indexOf(substring3, 0, false)
        if (startIndex >= 0) {
            addClickableSpan(spannable, startIndex, substring2.length + startIndex, AuthClickAction(this, 1))
        }
        if (startIndex2 >= 0) {
            addClickableSpan(spannable, startIndex2, substring3.length + startIndex2, AuthClickAction(this, 2))
        }
        binding.termsText.setText(spannable)
        // Without LinkMovementMethod the ClickableLinkSpan ranges would not receive taps.
        binding.termsText.movementMethod = LinkMovementMethod.getInstance()
        binding.smsSubscriptionContainer.visibility =
            if (brandsRepository.currentBrand().showSmsSubscriptionOnAuth) View.VISIBLE else View.GONE
        val replace2: String = this.getString(R.string.auth_sms_subscription_verbose)
        val substring4: String = this.getString(R.string.auth_sms_subscription_terms)
        val spannable2: SpannableStringBuilder = SpannableStringBuilder(replace2)
        val startIndex3: Int = replace2.indexOf(substring4, 0, false)
        if (startIndex3 >= 0) {
            addClickableSpan(spannable2, startIndex3, substring4.length + startIndex3, AuthClickAction(this, 0))
        }
        binding.smsSubscriptionText.text = spannable2
        binding.smsSubscriptionText.movementMethod = LinkMovementMethod.getInstance()
        KeyboardVisibility.registerListener(this, AuthTextListener(this))

        binding.textInput.setOnFocusChangeListener(AuthFocusListener(this, 0))
        if (!PermissionUtils.hasPermission("android.permission.RECEIVE_SMS")) {
            ActivityCompat.requestPermissions(this, arrayOf<String>("android.permission.RECEIVE_SMS"), 1)
        }

        binding.smsButton.setOnClickListener(AuthClickListener(this, 0))

        binding.loginButton.setOnClickListener(AuthClickListener(this, 1))
        binding.telegramButton.setOnClickListener(AuthClickListener(this, 2))

        binding.textInput.addTextChangedListener(AuthWatcher(1, this))

        // Sets the starting button state, before any listener has fired.
        updateButtonsState()
        // The retrieved SMS is taken while this screen exists; SEND_PERMISSION lets only Play services send it.
        ContextCompat.registerReceiver(this, smsReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null,
            ContextCompat.RECEIVER_EXPORTED)
    }

    /**
     * Unregisters the receiver registered in onCreate, so the two calls must stay paired.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(smsReceiver)
        savedStateHandleHolder?.clear()
    }

    /**
     * The loop below trims like String.trim, dropping characters up to a space from both ends. For
     * "  Ann " it ends with pos 2 and len 4, giving "Ann". Input that is empty or all whitespace
     * leaves nothing, so the SMS and login buttons stay disabled.
     */
    fun updateButtonsState() {
        val text: String = binding.textInput.text.toString()

        var pos = 0
        var len = text.length - 1

        var startFound = false
        while (pos <= len) {
            val value: Boolean = text.get(if ((if (startFound) 1 else 0) == 0) pos else len) <= ' '
            if ((if (startFound) 1 else 0) == 0) {
                if (value == false) {
                    startFound = true
                } else {
                    ++pos
                }
            } else if (value == false) {
                break
            } else {
                --len
            }
        }

        val hasName = TextUtils.isEmpty(text.subSequence(pos, len + 1).toString()) == false
        var authEnabled = false

        if (hasName) {
            val phoneInput = binding.phoneInput
            val validator = phoneInput.validator
            var isValidNumber = false
            try {
                // With a null default region, libphonenumber can parse only numbers written with a
                // leading plus and country code. Others throw and count as invalid.
                isValidNumber = validator.isValidNumber(validator.parse(phoneInput.getPhoneNumber(), null))
            } catch (e: PhoneParseException) {
                // Неразборчивый номер считается невалидным.
            }
            // SMS and login need a non-blank textInput, a valid phone and the terms box. The
            // Telegram button below depends on the terms box alone.
            authEnabled = isValidNumber && binding.termsCheckBox.isChecked
        }

        binding.smsButton.setEnabled(authEnabled)
        binding.smsButton.alpha = if (authEnabled) 1f else 0.5f
        binding.telegramButton.isEnabled = binding.termsCheckBox.isChecked
        binding.telegramButton.alpha = if (binding.termsCheckBox.isChecked) 1f else 0.5f
        binding.loginButton.isEnabled = authEnabled
        binding.loginButton.alpha = if (authEnabled) 1f else 0.5f
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // After the Telegram screen returns OK, auth is fetched on the background scheduler and
        // observed on the main thread. The subscription is added to the presenter's disposables so
        // it can be disposed together with them.
        if (requestCode == TELEGRAM_REQUEST_CODE && resultCode == RESULT_OK) {
            val authPresenter = presenter
            (authPresenter.view as AuthView).showLoading()
            val authCall = authPresenter.telegramRepository.fetchAuth()
            val backgroundCall = authCall.subscribeOn(authPresenter.schedulers.background())
            val mainScheduler = AndroidSchedulers.mainThread()
            val observer =
                backgroundCall.observeOn(mainScheduler).subscribe(
                    ListenerAdapter(15, PresenterCallback(authPresenter, 7)),
                    ListenerAdapter(16, PresenterCallback(authPresenter, 8)),
                )
            authPresenter.disposables.add(observer)
            return
        } else if (requestCode == Companion.REQUIRED_DATA_REQUEST_CODE && resultCode == -1) {
            setResult(-1)
            finish()
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAuthResponse(response: AuthRequestResponse) {
        showCodeScreen(response.retry)
    }

    override fun onProfileLoaded(profile: Profile) {
        // Any single missing field is enough. For example, emailRequired with an empty email opens
        // the required-data screen, whose OK result is then handled in onActivityResult.
        if ((
                brandsRepository.currentBrand().emailRequired &&
                    profile.email.isEmpty()
            ) ||
            (
                brandsRepository.currentBrand().birthdayRequired &&
                    profile.birthday == null
            ) ||
            (brandsRepository.currentBrand().genderRequired && profile.gender == null)
        ) {
            AnalyticsTracker.logEvent(
                "required auth data screen opened",
                mapOf(
                    "Phone" to profile.phone,
                ),
            )
            this.startActivityForResult(
                RequiredDataIntents.createIntent(this, false, false, 4),
                REQUIRED_DATA_REQUEST_CODE,
            )
        } else {
            this.setResult(-1)
            this.finish()
        }
    }

    /**
     * The Telegram screen is started for a result first, under TELEGRAM_REQUEST_CODE, which
     * onActivityResult waits for. The link is then opened with a VIEW intent.
     */
    override fun openTelegramAuth(telegramUrl: String) {
        AnalyticsTracker.logEvent("auth telegram opened", null)
        startActivityForResult(Intent(this, TelegramAuthActivity::class.java), TELEGRAM_REQUEST_CODE)
        activityLauncher.launch(
            Intent(
                "android.intent.action.VIEW",
                Uri.parse(telegramUrl),
            ),
        )
    }

    /**
     * Shows the captcha container and loads the captcha page, with the site key from resources
     * added as the sitekey query parameter.
     */
    override fun showCaptcha() {
        val captchaBinding = captchaController.binding as AuthBinding
        val captchaContainer = captchaBinding.captchaContainer
        captchaContainer.visibility = View.VISIBLE
        val siteKey = captchaBinding.root.context.getString(2131886663)
        captchaBinding.captchaWebView.loadUrl("https://conditions.app.example/forced_captcha?sitekey=" + siteKey)
    }

    override fun setSmsCode(code: String) {
        codeViewController.codeHolder.setCode(code)
    }

    override fun showCodeError(e: Throwable) {
        val controller = codeViewController
        val errorText = controller.errorText
        controller.errorShown = true
        // Each API error adds its title plus a newline, because trimIndent drops the outer blank
        // lines and cuts the padding. Errors "A" and "B" give "A\nB\n". Without a shake view, the
        // code field is reset at once.
        if (e is ApiException) {
            controller.shakeView?.let {
                YoYo.with(Techniques.Shake)
                    .duration(1000L)
                    .withListener(AnimatorEndListener(8, controller))
                    .playOn(it)
            } ?: controller.codeHolder.reset()
            var message = ""
            for (error in e.errors) {
                message += ("\n                    " + error.title + "\n                    \n                    ").trimIndent()
            }
            errorText.text = message
            errorText.startAnimation(controller.showAnimation)
            return
        }
        // Errors that are not an ApiException get a fixed resource message, without the show
        // animation.
        errorText.text = controller.context.getString(2131886325)
    }

    override fun showErrorDialog(e: Throwable) {
        DialogManager.showError(dialogManager, e, null, null, 6)
    }

    /**
     * Hides the keyboard, then starts the captcha check with the stored token. Its success
     * callback receives the digits-only phone.
     */
    fun sendAuthCode() {
        val current = this.currentFocus
        if (current != null) {
            val service = this.getSystemService("input_method")
            (service as InputMethodManager).hideSoftInputFromWindow(
                current.getWindowToken(),
                0,
            )
        }
        val authPresenter = presenter
        val phone = getPhoneDigits()
        (authPresenter.view as AuthView).showLoading()
        val authRepository = authPresenter.authRepository
        val captchaCall =
            com.bumptech.glide.AppHelpers.withApiErrors(authRepository.api.checkCaptcha(CaptchaRequest(authRepository.captchaToken)))
        val backgroundCall = captchaCall.subscribeOn(authPresenter.schedulers.background())
        val mainScheduler = AndroidSchedulers.mainThread()
        val observer =
            backgroundCall.observeOn(mainScheduler).subscribe(
                ListenerAdapter(21, PhoneCallback(authPresenter, phone, 1)),
                ListenerAdapter(6, PresenterCallback(authPresenter, 1)),
            )
        authPresenter.disposables.add(observer)

        // Запуск ожидания SMS с кодом.
        val task = SmsRetriever.getClient(this).startSmsRetriever()
        task.addOnSuccessListener(ListenerAdapter(5, MappingFunction(13)))
        task.addOnFailureListener(com.mapbox.maps.module.telemetry.SmallCallbacks(8))

        // Logged only from the phone step, so resends from the code step are not counted.
        if (!codeViewController.isCodeScreenShown()) {
            AnalyticsTracker.logEvent("send auth form", null)
        }
        val controller = codeViewController
        val phoneNumber = binding.phoneInput.getPhoneNumber()
        val context = controller.context
        val descriptionText = controller.descriptionText
        // The error and code field are cleared right away, before the captcha request has
        // answered, since its callbacks run later on the main thread.
        controller.errorText.text = ""
        controller.errorShown = false
        controller.codeHolder.setCode("")
        if (AppPreferences.authMethodType == AuthMethodType.SMS) {
            val description = context.getString(2131886229)
            // Uses the formatted number as typed, not the digits-only one sent to the presenter.
            descriptionText.text = description.replace("{number}", phoneNumber)
            return
        }
        val description = context.getString(2131886634)
        descriptionText.text =
            if (Build.VERSION.SDK_INT >= 24) HtmlCompat.fromHtml(description, 63) else Html.fromHtml(description)
    }

    /**
     * Applies three spans over the same range [start, end): the text style, an underline and the
     * click action.
     */
    fun addClickableSpan(
        builder: SpannableStringBuilder,
        start: Int,
        end: Int,
        action: () -> Unit,
    ) {
        // 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE, so text inserted at start takes the spans but
        // text inserted at end does not.
        builder.setSpan(
            TextAppearanceSpan(
                this,
                R.style.AppTheme_Auth_Description_Span,
            ),
            start,
            end,
            17,
        )
        builder.setSpan(UnderlineSpan(), start, end, 17)
        builder.setSpan(ClickableLinkSpan(action), start, end, 17)
    }

    /**
     * The step switch and its analytics event happen only once. Every call restarts the resend
     * timer, e.g. 60 seconds sets timerEnd to now plus 60000 ms, and hides the resend button until
     * the timer runs out.
     */
    fun showCodeScreen(retrySeconds: Int) {
        if (!codeViewController.isCodeScreenShown()) {
            binding.toolbarLayout.toolbar.setTitle(R.string.auth_title_sms)
            val controller = codeViewController
            val animation = controller.showAnimation
            animation.setAnimationListener(SimpleAnimationListener(ListenerAdapter(22, controller)))
            val controllerBinding = controller.binding
            controllerBinding.codeContainer.startAnimation(animation)
            controllerBinding.codeContainer.visibility = View.VISIBLE
            val codeHolder = controller.codeHolder
            // The cast follows the type tag set in onCreate, where 27 was paired with
            // PhoneCodeView.
            when (codeHolder.type) {
                27 -> (codeHolder.view as PhoneCodeView).visibility = View.VISIBLE
                else -> (codeHolder.view as CodeEditText).visibility = View.VISIBLE
            }
            controller.inputLayout.visibility = View.GONE
            binding.phoneContainer.visibility = View.GONE
            val viewById: View = this.findViewById<View>(R.id.cart_content_scroll)
            viewById.visibility = View.GONE
            AnalyticsTracker.logEvent("sms code screen opened", null)
        }
        val controller = codeViewController
        controller.retrySeconds = retrySeconds
        controller.timerView.visibility = View.VISIBLE
        controller.resendButton.visibility = View.GONE
        val currentTimeMillis = System.currentTimeMillis()
        controller.timerEnd = TimeUnit.SECONDS.toMillis(controller.retrySeconds.toLong()) + currentTimeMillis
        controller.startTimer()
    }

    override fun handleSendCodeError(e: Throwable) {
        if (e is ApiException) {
            // A code already sent from the phone step still opens the code step, with a fixed
            // 60-second timer. On the code step the same error falls through to the dialog.
            if (e.errorType == ErrorType.ALREADY_SENT) {
                val condition = !codeViewController.isCodeScreenShown()
                if (condition) {
                    this.showCodeScreen(60)
                    return
                }
            }
            // Errors other than ApiException are not shown by this method.
            dialogManager.showApiError(
                e,
                this.getString(R.string.error_common),
                false,
                DismissAction(9),
            )
        }
    }

    override fun openWebPage(path: String) {
        startActivity(
            IntentFactory.createWebIntent(
                this,
                this.getString(R.string.webview_title_doctor_guru),
                path,
                false,
                32,
            ),
        )
    }

    /**
     * The two request codes let onActivityResult tell the Telegram result from the required-data
     * result.
     */
    companion object {
        internal val REQUIRED_DATA_REQUEST_CODE: Int = 101
        internal val TELEGRAM_REQUEST_CODE: Int = 100
    }
}
