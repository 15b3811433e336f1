/*
 * Acts as a function object whose step is fixed by [kind], supplying the success, error and retry
 * steps of the payment presenter's RxJava chains. Branches 0, 2, 3, 4 and the default update the
 * view and return Unit, while branches 1 and 5 return Observables that delay further work. Each
 * argument is cast to the type its branch expects, so a wrong value throws ClassCastException.
 */
package app.payment.web

import com.telvavik.deliveryguru.data.api.models.CardPaymentInfoResponse
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.data.api.models.PaymentStatusResponse
import java.util.concurrent.TimeUnit
import logging.Logger
import io.reactivex.rxjava3.core.Observable
import payment.OnlinePaymentView
import payment.OnlinePaymentPresenter
import app.callbacks.ActionConsumer as RxFunctionAdapter

/** One handler for the payment screen's stream steps (payment form / order / status / errors /
 *  retry timer); which one runs is selected by [kind]. */
class PaymentStatusHandler(val owner: OnlinePaymentPresenter, val kind: Int) : (Any?) -> Any? {

    override fun invoke(it: Any?) = when (kind) {
        0 -> {
            val paymentFormResponse = it as CardPaymentInfoResponse
            (owner. view as OnlinePaymentView). hideLoading()
            (owner. view as OnlinePaymentView). loadPaymentForm(paymentFormResponse)
        }
        1 -> {
            Logger.debug("returning timer to retry")
            // Emits a single 0L after 5 seconds on the computation scheduler.
            Observable.timer(5, TimeUnit.SECONDS, owner. schedulers. computation())
        }
        2 -> {
            val orderResponse = it as Order
            (owner. view as OnlinePaymentView). hideLoading()
            (owner. view as OnlinePaymentView). onOrderReceived(orderResponse)
        }
        3 -> {
            val e = it as Throwable
            (owner. view as OnlinePaymentView). hideLoading()
            Logger.error(e)
            (owner. view as OnlinePaymentView). onError(e)
        }
        // Differs from kind 3 by showing a dialog through showErrorDialog instead of calling
        // onError.
        4 -> {
            val e = it as Throwable
            Logger.error(e)
            (owner. view as OnlinePaymentView). hideLoading()
            (owner. view as OnlinePaymentView). showErrorDialog(e)
        }
        5 -> {
            val o = it as Observable<*>
            // Each item of the incoming stream becomes one 5-second timer built by kind 1.
            // maxConcurrency of Int.MAX_VALUE lets any number of timers run at once, so
            // overlapping items are not queued.
            o. flatMap({ RxFunctionAdapter(1, PaymentStatusHandler(owner, 1)).apply(it) as Observable<Long> }, Int. MAX_VALUE)
        }
        else -> {
            // Unlike the other view branches, a status update does not call hideLoading.
            val statusResponse = it as PaymentStatusResponse
            (owner. view as OnlinePaymentView). onPaymentStatusReceived(statusResponse)
        }
    }
}
