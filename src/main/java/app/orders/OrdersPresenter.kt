package app.orders

import base.BasePresenter
import base.PaymentPresenter
import com.telvavik.deliveryguru.utils.AppSchedulers
import logging.Log2
import mvp.MvpView
import app.callbacks.ActionConsumer
import app.callbacks.DeviceUtils
import app.callbacks.PaymentRepository
import repository.RepositoryFunction
import rxadapters.FunctionConsumer
import rxchecks.Checks
import rxerrors.RxExceptions
import rxobservable.ConcatMapStream
import rxobservers.ConsumerObserver
import rxobservers.ObservableWrapper
import rxsingle.SchedulerObserver
import rxsingle.SingleOperator
import schedulers.SchedulerFactory

class OrdersPresenter(
    val brandsRepository: DeviceUtils,
    val orderRepository: PaymentRepository,
    val appSchedulers: AppSchedulers
) : PaymentPresenter() {

    /**
     * Order updates are mapped strictly one after another. Results reach the view on the main
     * thread through handler mode 3.
     */
    override fun attachView(view: MvpView) {
        super.attachView(view as OrdersView)

        val repository = orderRepository
        val updates = repository.orderUpdates
        val mapper = RepositoryFunction(repository, 0)
        val mapperConsumer = ActionConsumer(5, mapper)

        Checks.verifyPositive(2, "prefetch")

        val stream = ConcatMapStream(updates, 1, mapperConsumer)
        val observedStream = stream.observeOn(SchedulerFactory.mainThread())

        val handler = OrdersResultHandler(this, 3)
        val handlerConsumer = FunctionConsumer(29, handler)
        val errorConsumer = com.mapbox.maps.module.telemetry.a_2(4)
        val observer = ConsumerObserver(handlerConsumer, errorConsumer)

        observedStream.subscribe(observer)

        // The observer is kept with the presenter's other subscriptions in disposables.
        disposables.add(observer)
    }

    fun loadOrders() {
        Log2.debug("loadOrders")
        // This registers a retry that calls loadOrders again.
        BasePresenter.loadError(this) {
            loadOrders()
        }

        // When loading is not allowed, the method returns before showing progress or making any
        // request.
        if (!canLoad) {
            return
        }
        (view as OrdersView).showProgress()

        val repository = orderRepository
        val source = com.bumptech.glide.d_2.X(repository.api.orders())
        val firstMapper = RepositoryFunction(repository, 1)
        val firstConsumer = ActionConsumer(6, firstMapper)
        // Three repository mappings run on the api.orders() result in this order.
        val firstStep = SingleOperator(source, firstConsumer, 1)
        val secondMapper = RepositoryFunction(repository, 7)
        val secondConsumer = ActionConsumer(19, secondMapper)
        val secondStep = SingleOperator(firstStep, secondConsumer, 0)
        val thirdMapper = RepositoryFunction(repository, 8)
        val thirdConsumer = ActionConsumer(20, thirdMapper)
        val thirdStep = SingleOperator(secondStep, thirdConsumer, 2)
        // The whole chain runs on the io scheduler. Results are handed to the main thread by
        // SchedulerObserver.
        val subscribed = thirdStep.subscribeOn(AppSchedulers.io())

        val mainThread = SchedulerFactory.mainThread()
        val successHandler = OrdersResultHandler(this, 0)
        val successConsumer = FunctionConsumer(25, successHandler)
        val errorHandler = OrdersResultHandler(this, 1)
        val errorConsumer = FunctionConsumer(26, errorHandler)
        // On success, mode 0 resets state and then shows the result. On error, mode 1 shows the
        // error and then resets state.
        val observer = ObservableWrapper(successConsumer, 1, errorConsumer)

        // A NullPointerException is rethrown unchanged. Any other failure is wrapped with the
        // message "subscribeActual failed".
        try {
            subscribed.subscribeObserver(SchedulerObserver(observer, mainThread))
        } catch (ex: NullPointerException) {
            throw ex
        } catch (ex: Throwable) {
            throw RxExceptions.wrap(ex, "subscribeActual failed", ex)
        }

        disposables.add(observer)
    }
}
