/*
 * Acts as a no-argument function whose action is fixed by [kind] at construction. Most kinds are
 * single calls on the activity or its presenter. Kind 2 builds an RxJava chain that fetches the
 * order, maps it through OrderMapper, runs on the presenter's io scheduler, delivers on the main
 * thread and reports to PaymentStatusHandler.
 */
package app.payment.web

import com.telvavik.deliveryguru.ui.onlinepayment.OnlinePaymentActivity
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver as ConsumerObserver
import io.reactivex.rxjava3.core.SingleSource
import app.callbacks.ActionConsumer as MapperAdapter
import app.callbacks.ActionConsumer as RxFunctionAdapter
import repository.OrderMapper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as SchedulerFactory
import payment.OnlinePaymentView

/** Runs one of the online-payment screen's actions, selected by [kind]: 0 reloads the payment,
 *  1 and 3 close the activity, 2 loads the order again; any other value is handed over to the
 *  activity launcher. */
class PaymentActionRunner(val activity: OnlinePaymentActivity, val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> activity.presenter.loadPayment(activity.orderId)
            1 -> activity.finish()
            2 -> {
                val presenter = activity.presenter
                val orderId = activity.orderId
                (presenter.view as OnlinePaymentView).showLoading()
                val repository = presenter.repository
                val source = com.bumptech.glide.AppHelpers.withApiErrors(repository.api.getOrder(orderId))
                val mapper = OrderMapper(repository, orderId, 1)
                val adapter = MapperAdapter(17, mapper)
                val flatMapped = source.flatMap { adapter.apply(it) as SingleSource<Any> }
                val observable = flatMapped.subscribeOn(presenter.schedulers.io()).observeOn(SchedulerFactory.mainThread())
                val onOrder = RxFunctionAdapter(2, PaymentStatusHandler(presenter, 2))
                val onError = RxFunctionAdapter(3, PaymentStatusHandler(presenter, 3))
                val observer = ConsumerObserver(onOrder, onError)
                observable.subscribe(observer)
                // Registering the observer in presenter.disposables lets it be disposed together
                // with the presenter's other subscriptions.
                presenter.disposables.add(observer)
            }
            3 -> activity.finish()
            else -> activity.activityLauncher.openMain()
        }
    }
}
