/*
 * Shows a screen with a button and a progress bar that follows the view model's auth state and
 * polls for it on a fixed timer. onCreate restores or stamps the start time, builds the binding,
 * and wires the click listener and the authState observer. If no auth state is known yet, it
 * starts the polling stream, then launches a timeout coroutine. The start time is saved in
 * onSaveInstanceState so a recreated activity keeps the first launch's value. showErrorDialog is a
 * separate entry point that shows an error dialog with listeners bound to this activity.
 */
package com.telvavik.deliveryguru.ui.auth

import app.callbacks.ActionConsumer
import android.os.Bundle
import android.support.v4.media.session.BundleHelper
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import bindings.ViewBindingHolder
import renvetro.ClickListener
import callbacks.ResultCallback
import io.reactivex.rxjava3.internal.functions.ObjectHelper as Checks
import com.telvavik.deliveryguru.utils.AppSchedulers
import dagger.hilt.android.AndroidEntryPoint
import dialogs.DialogBuilder as AlertDialogBuilder
import io.reactivex.rxjava3.disposables.Disposable as StreamHandle
import insets.EdgeToEdgeHelper
import kotlinx.coroutines.launch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import android.view.View
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.Observable as EventStream
import telegram.TelegramAuthTimeout
import telegram.DialogListener
import telegram.ObserverAdapter
import telegram.PollingCallback
import telegram.TelegramAuthViewModel
import androidx.viewbinding.ViewBindings as ViewFinder
import java.util.concurrent.TimeUnit

@AndroidEntryPoint
class TelegramAuthActivity :
    BaseActivity() {

    companion object {
        private const val KEY_START_TIME = "KEY_START_TIME"
    }

    private lateinit var binding: ViewBindingHolder

    private val viewModel: TelegramAuthViewModel by viewModels()

    /**
     * Wall-clock millis of the first launch; it is 0 only until onCreate sets or restores it.
     */
    var startTime = 0L

    override fun onCreate(
        savedState: Bundle?
    ) {
        super.onCreate(savedState)
        // A restored bundle without the key falls back to 0, so this value is only trusted when
        // state was saved.
        startTime = savedState?.let { BundleHelper.getLongOrNull(it, KEY_START_TIME) } ?: 0L
        // Only a fresh launch stamps the current time, so recreation (for example on rotation)
        // keeps the original start instead of restarting the clock.
        if (savedState == null)
            startTime = System.currentTimeMillis()
        val view = layoutInflater.inflate(2131492930, null, false)
        // id always holds the view being looked up, so the exception at the end names the first
        // required view that is missing.
        var id = 2131297282
        val button = ViewFinder.findChildViewById<View>(view, 2131297282) as AppCompatButton?
        if (button != null) {
            id = 2131297283
            if (ViewFinder.findChildViewById<View>(view, 2131297283) as ProgressBar? != null) {
                val layout = view as ConstraintLayout
                binding = ViewBindingHolder(layout, 7, button)
                setContentView(layout)
                EdgeToEdgeHelper.initWithSystemWindowInsetsPadding(binding.root as ConstraintLayout, false)
                (binding.content as AppCompatButton).setOnClickListener(ClickListener(14, this))
                // Observing with this activity as owner ties delivery of state changes to its
                // lifecycle.
                viewModel.authState.observe(this, ObserverAdapter(ResultCallback(15, this), 0))
                val value = viewModel
                // Polls every 3 seconds while no auth state is known yet
                if (value.authState.value == null) {
                    (value.pollingHandle as StreamHandle).dispose()
                    // The first tick comes after 3 seconds, not at once, and ticks are timed on
                    // the app's timer scheduler.
                    val interval = EventStream.interval(3L, 3L, TimeUnit.SECONDS, AppSchedulers.timer())
                    val mapper = ActionConsumer(23, PollingCallback(value, 0))
                    Checks.verifyPositive(2, "prefetch")
                    // concatMapSingle waits for each Single to finish before mapping the next
                    // tick, so poll requests never overlap and ticks that arrive meanwhile wait
                    // their turn.
                    val stream = interval.concatMapSingle { mapper.apply(it) as Single<*> }
                        .subscribeOn(AppSchedulers.background())
                        .observeOn(AndroidSchedulers.mainThread())
                    val observer = stream.subscribe(
                        ActionConsumer(24, PollingCallback(value, 1)),
                        ActionConsumer(25, PollingCallback(value, 2))
                    )
                    // Adding the subscription to the view model's disposables ties it to the view
                    // model rather than to this activity.
                    value.disposables.add(observer)
                    // Keeping the handle lets a later onCreate dispose this stream before starting
                    // another, so only one poll runs at a time.
                    value.pollingHandle = observer
                }

                // Running the timeout in lifecycleScope cancels it when the activity is destroyed.
                lifecycleScope.launch(block = TelegramAuthTimeout(this, null))
                return
            }
        }
        // Reached only when the button or the progress bar is absent from the inflated layout.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written here so onCreate can read it back under the same key.
        outState.putLong(
            KEY_START_TIME,
            startTime
        )
    }

    /**
     * Builds a non-cancelable dialog whose positive button and cancel listener both call back into
     * this activity.
     */
    fun showErrorDialog() {
        val errorDialog = AlertDialogBuilder(this)
        errorDialog.title = getString(2131886748)
        errorDialog.setMessage(2131886749)
        errorDialog.cancelable = false
        errorDialog.setPositiveButton(2131886406, DialogListener(this, 0))
        errorDialog.onCancelListener = DialogListener(this, 1)
        errorDialog.show(this)
    }
}
