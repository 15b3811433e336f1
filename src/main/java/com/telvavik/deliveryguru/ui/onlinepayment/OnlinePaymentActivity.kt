/*
 * Shows a card or SBP payment form for one order in a WebView, then asks the presenter for the
 * payment status and reacts to the answer. On success it sets RESULT_OK and opens
 * CheckoutSuccessActivity; any other status shows a retry dialog. The order id lives only in the
 * intent extras, read by the orderId getter and written by onOrderReceived. isCheckingStatus is
 * kept in the saved state, so a recreated screen repeats the status check in onResume instead of
 * loading the form again.
 */
package com.telvavik.deliveryguru.ui.onlinepayment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.BundleHelper
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isVisible
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.CardPaymentInfoResponse
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.data.api.models.PaymentStatusResponse
import com.telvavik.deliveryguru.ui.checkout.CheckoutSuccessActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import databinding.ActivityOnlinePaymentBinding
import dialogs.DialogBuilder as AlertDialogBuilder
import network.ApiException
import network.ErrorType
import insets.setupEdgeToEdgeInsets
import javax.inject.Inject
import logging.Logger
import launchers.ActivityLauncher
import base.BaseActivity
import app.payment.web.ActivityWebChromeClient
import app.payment.web.ActivityWebViewClient
import payment.OnlinePaymentView
import payment.OnlinePaymentPresenter

/**
 * Implements the OnlinePaymentView callbacks; all network work goes through presenter, and the
 * results come back through the overridden methods below.
 */
class OnlinePaymentActivity : BaseActivity(0), OnlinePaymentView {

    @Inject
    lateinit var activityLauncher: ActivityLauncher

    @Inject
    lateinit var presenter: OnlinePaymentPresenter

    override val titleResId = R.string.title_online_payment

    lateinit var binding: ActivityOnlinePaymentBinding

    /**
     * Only startStatusCheck sets this, and only onPaymentStatusReceived clears it. onError and
     * showErrorDialog leave it set, so a later onResume runs the check again.
     */
    private var isCheckingStatus = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A first launch has a null bundle, so the flag is false and the form is requested below.
        isCheckingStatus = savedInstanceState?.getBoolean(KEY_IS_CHECKING_STATUS) ?: false

        binding = ActivityOnlinePaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.setupEdgeToEdgeInsets(false)
        setSupportActionBar(binding.errorInfo.toolbar)
        binding.errorInfo.toolbar.setNavigationIcon(R.drawable.ic_cancel)
        // If a confirm-type error dialog is currently shown, the cancel icon goes through
        // onErrorConfirmPositive(null) instead of closing the screen directly.
        binding.row.image.setOnClickListener {
            if (errorDialogTag(confirm = true) in supportFragmentManager) {
                onErrorConfirmPositive(null)
            } else {
                finish()
            }
        }
        // onPaymentMaxTime is both the plural selector and the format argument; for a value of 3,
        // the plural form for 3 is chosen and 3 is inserted into it.
        binding.row.text.text = getString(R.string.screen_payment_count_description, resources.getQuantityString(R.plurals.screen_payment_count, AppPreferences.onlinePaymentMaxTime, AppPreferences.onlinePaymentMaxTime))
        // The payment count hint is only shown for SBP payments
        binding.row.text.isVisible = intent.extras?.getString("PARAM_PAYMENT_TYPE") == "sbp"
        // This reloads the page already in the WebView; it does not request a new payment form
        // from the presenter.
        binding.row.button.setOnClickListener {
            binding.webView.reload()
        }
        // The wide viewport with overview mode fits the page to the screen width. Pinch zoom is
        // allowed, but displayZoomControls=false hides the on-screen zoom buttons.
        binding.webView.webViewClient = ActivityWebViewClient(0, this)
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.loadWithOverviewMode = true
        binding.webView.settings.useWideViewPort = true
        binding.webView.settings.setSupportZoom(true)
        binding.webView.settings.builtInZoomControls = true
        binding.webView.webChromeClient = ActivityWebChromeClient(this, 0)
        binding.webView.settings.displayZoomControls = false

        // A recreated screen that was checking the status checks it again in onResume, which follows.
        if (!isCheckingStatus) {
            // orderId throws IllegalStateException if the intent carries no PARAM_ORDER_ID.
            presenter.getPaymentForm(orderId)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isCheckingStatus) {
            startStatusCheck()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_IS_CHECKING_STATUS, isCheckingStatus)
    }

    override fun onOrderReceived(order: Order) {
        // The id must be written into the intent before the next line, because the orderId getter
        // reads it only from the extras.
        intent = intent.putExtra("PARAM_ORDER_ID", order.id)
        presenter.getPaymentForm(orderId)
    }

    override fun loadPaymentForm(cardPaymentInfoResponse: CardPaymentInfoResponse) {
        // A null or empty URL is only logged; the WebView stays blank and the user sees no dialog.
        if (cardPaymentInfoResponse.formUrl.isNullOrEmpty()) {
            Logger.e("form_url is empty")
        } else {
            binding.webView.loadUrl(cardPaymentInfoResponse.formUrl)
        }
    }

    override fun showLoading() {
        binding.loadingIndicator.isVisible = true
    }

    override fun hideLoading() {
        binding.loadingIndicator.isVisible = false
    }

    fun startStatusCheck() {
        Logger.d("checking payment status")
        // The flag is set before the request. If the screen is recreated or resumed meanwhile,
        // onResume repeats the check.
        isCheckingStatus = true
        // Shows the status row, with its hint and reload button, while the check runs;
        // onPaymentStatusReceived hides it again.
        binding.row.root.isVisible = true
        presenter.checkPaymentStatus(orderId)
    }


    override fun onPaymentStatusReceived(paymentStatusResponse: PaymentStatusResponse) {
        isCheckingStatus = false
        binding.row.root.isVisible = false
        // finish only schedules closing, so the success screen can still be started after it.
        // getLong returns 0 when the delivery-time key is absent, and the elvis operator gives 0
        // when there are no extras at all.
        if (paymentStatusResponse.status == PaymentStatusResponse.Status.SUCCESS) {
            setResult(Activity.RESULT_OK)
            finish()
            val orderId = orderId
            val deliveryTime = intent.extras?.getLong("PARAM_DELIVERY_TIME") ?: 0L
            startActivity(
                Intent(this, CheckoutSuccessActivity::class.java)
                    .putExtra("PARAM_ORDER_ID", orderId)
                    .putExtra("PARAM_DELIVERY_TIME", deliveryTime)
            )
        } else {
            // On a failed status, Retry starts a new check and Cancel dismisses the dialog and
            // backs out of the screen.
            val dialogBuilder = AlertDialogBuilder(this)
            with(dialogBuilder) {
                title = getString(R.string.s_error_payment)
                message(R.string.s_error_payment_failed)
                positiveButton(R.string.s_retry) { dialog ->
                    startStatusCheck()
                    dialog.dismiss()
                }
                negativeButton(R.string.s_cancel) { dialog ->
                    dialog.dismiss()
                    onBackPressed()
                }
            }
            dialogBuilder.show(this)
        }
    }

    override fun onError(throwable: Throwable) {
        // A CLOSED API error shows the negative-response message, and confirming it closes the
        // screen. Every other error goes to the default dialogManager handling.
        if (throwable is ApiException && throwable.errorType == ErrorType.CLOSED) {
            dialogManager.error(
                throwable,
                getString(R.string.s_error_response_negative),
                false,
                onPositive = {
                    finish()
                }
            )
        } else {
            dialogManager.error(throwable)
        }
    }

    override fun showErrorDialog(throwable: Throwable) {
        // This is the same dialog as the failed-status one, except it cannot be dismissed by
        // tapping outside or pressing back.
        val dialogBuilder = AlertDialogBuilder(this)
        with(dialogBuilder) {
            isCancelable = false
            title = getString(R.string.s_error_payment)
            message(R.string.s_error_payment_failed)
            positiveButton(R.string.s_retry) { dialog ->
                startStatusCheck()
                dialog.dismiss()
            }
            negativeButton(R.string.s_cancel) { dialog ->
                dialog.dismiss()
                onBackPressed()
            }
        }
        dialogBuilder.show(this)
    }

    val orderId: Long
        get() {
            // If the extras are absent or the helper yields null, the getter throws, so every
            // caller needs an order id already in the intent.
            return intent.extras?.let { BundleHelper.getLongOrNull(it, "PARAM_ORDER_ID") } ?: throw IllegalStateException()
        }

    companion object {
        const val DEFAULT_VALUE = 0
        private const val KEY_IS_CHECKING_STATUS = "KEY_IS_CHECKING_STATUS"
    }
}
