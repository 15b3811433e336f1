/*
 * Loads and updates the orders shown by an OrdersView. attachView subscribes to the repository's
 * orderUpdates and passes each result to OrdersResultHandler mode 3. loadOrders fetches the list
 * through the API, runs it through three repository mappings and reports to modes 0 and 1.
 * deleteOrder removes one order and reports failures to mode 2. Every subscription is added to
 * disposables, and results are always delivered on the main thread.
 */
package app.orders

import base.BasePresenter
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.utils.AppSchedulers
import io.reactivex.rxjava3.core.Single
import logging.Logger
import base.MvpView
import app.callbacks.ActionConsumer
import repository.BrandsRepository as DeviceUtils
import repository.OrderRepository as PaymentRepository
import repository.RepositoryFunction
import app.callbacks.ActionConsumer as FunctionConsumer
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as SchedulerFactory

class OrdersPresenter(
    val brandsRepository: DeviceUtils,
    val orderRepository: PaymentRepository,
    val appSchedulers: AppSchedulers
) : BasePresenter<MvpView>() {

    override fun attachView(view: MvpView) {
        // The view is cast to OrdersView, so attaching any other MvpView fails here.
        super.attachView(view as OrdersView)

        val repository = orderRepository
        val updates = repository.orderUpdates
        val mapper = RepositoryFunction(repository, 0)

        val handler = OrdersResultHandler(this, 3)
        val handlerConsumer = FunctionConsumer(29, handler)
        val errorConsumer = com.mapbox.maps.module.telemetry.SmallCallbacks(4)
        @Suppress("UNCHECKED_CAST")
        val observer = updates.concatMapSingle { mapper(it) as Single<Any> }
            .observeOn(SchedulerFactory.mainThread())
            .subscribe(handlerConsumer, errorConsumer)

        disposables.add(observer)
    }

    fun loadOrders() {
        Logger.debug("loadOrders")
        // The lambda given to loadError calls loadOrders again, and it is passed before the
        // canLoad check.
        BasePresenter.loadError(this) {
            loadOrders()
        }

        // When canLoad is false, no progress is shown, no state is set and no request is made.
        if (!canLoad) {
            return
        }
        // State 1 is set before the request starts, and handler modes 0 and 1 set it back to 0.
        setState(1)
        (view as OrdersView).showProgress()

        val repository = orderRepository
        val source = com.bumptech.glide.AppHelpers.withApiErrors(repository.api.orders())
        val firstMapper = RepositoryFunction(repository, 1)
        val firstConsumer = ActionConsumer(6, firstMapper)
        val secondMapper = RepositoryFunction(repository, 7)
        val secondConsumer = ActionConsumer(19, secondMapper)
        val thirdMapper = RepositoryFunction(repository, 8)
        val thirdConsumer = ActionConsumer(20, thirdMapper)
        // The whole chain runs on the io scheduler, and results are handed to the main thread.
        val mainThread = SchedulerFactory.mainThread()
        val successHandler = OrdersResultHandler(this, 0)
        val successConsumer = FunctionConsumer(25, successHandler)
        val errorHandler = OrdersResultHandler(this, 1)
        val errorConsumer = FunctionConsumer(26, errorHandler)
        // The three mappings run in this order, each taking the previous output. An error at any
        // step skips the rest and goes to handler mode 1.
        val observer = source.map(firstConsumer).map(secondConsumer).map(thirdConsumer)
            .subscribeOn(AppSchedulers.io())
            .observeOn(mainThread)
            .subscribe(successConsumer, errorConsumer)

        disposables.add(observer)
    }

    /** Swipe action of a row: the order is deleted; the list then refreshes through orderUpdates. */
    fun deleteOrder(order: Order) {
        (view as OrdersView).showProgress()
        // On success only the progress is hidden. On failure, handler mode 2 hides the progress
        // and shows the error.
        val observer = orderRepository.deleteOrder(order.id)
            .subscribeOn(AppSchedulers.io())
            .observeOn(SchedulerFactory.mainThread())
            .subscribe({ (view as OrdersView).hideProgress() }, FunctionConsumer(26, OrdersResultHandler(this, 2)))
        disposables.add(observer)
    }
}
