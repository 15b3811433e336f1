/*
 * Loads an order's payment form, then watches its payment status through the order repository's
 * Api. Results and errors go to PaymentStatusHandler instances wrapped in ActionConsumer. Both
 * requests run on the io scheduler and report on the main thread, and their subscriptions are kept
 * in the presenter's disposables.
 */
package payment

import app.callbacks.ActionConsumer
import app.payment.web.PaymentStatusHandler
import base.BasePresenter
import com.telvavik.deliveryguru.utils.AppSchedulers
import editprofile.callbacks.ResponseHandler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import javax.inject.Inject
import network.ApiException
import repository.OrderRepository

/** Online payment screen: the bank's payment form of an order, then the order's payment status. */
class OnlinePaymentPresenter @Inject constructor(val repository: OrderRepository, val schedulers: AppSchedulers) :
    BasePresenter<OnlinePaymentView>() {

    /**
     * The running status check, kept so it can be cancelled when a new one starts.
     */
    private var statusCheck: Disposable? = null

    fun getPaymentForm(orderId: Long) {
        // Loading is shown before the request starts.
        view?.showLoading()
        disposables.add(
            repository.api.paymentForm(orderId).subscribeOn(schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ActionConsumer(0, PaymentStatusHandler(this, 0)), ActionConsumer(3, PaymentStatusHandler(this, 3)))
        )
    }

    /**
     * Does the same as getPaymentForm.
     */
    fun loadPayment(orderId: Long) = getPaymentForm(orderId)

    /**
     * Asks again every 5 s while the payment is IN_PROGRESS. Server and connection errors
     * (ApiException) end the check, so the screen can offer to retry.
     */
    fun checkPaymentStatus(orderId: Long) {
        // A check started again (on resume, or by retry) replaces a running one: only the latest one runs.
        statusCheck?.dispose()
        // retryWhen subscribes to paymentStatus again, sending a new request, for every value its
        // returned stream emits. Inside it, ApiExceptions are raised as errors, while other errors
        // are handed to the handler. subscribeOn comes after retryWhen, so the first request and
        // every repeat run on io.
        statusCheck = repository.api.paymentStatus(orderId).toObservable()
            .flatMap { ResponseHandler(3)(it) as Observable<*> }
            .retryWhen { errors ->
                val pending = errors.flatMap { if (it is ApiException) Observable.error(it) else Observable.just(it) }
                PaymentStatusHandler(this, 5)(pending) as Observable<*>
            }
            .subscribeOn(schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(ActionConsumer(6, PaymentStatusHandler(this, 6)), ActionConsumer(4, PaymentStatusHandler(this, 4)))
            .also { disposables.add(it) }
    }
}
