package app.order

import base.BasePresenter
import com.telvavik.deliveryguru.utils.AppSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.addTo
import menu.MenuRepository
import repository.ActiveOrdersRepository
import repository.BrandsRepository
import repository.OrderRepository
import repository.ProfileRepository
import repository.RegionRepository

class OrderPresenter(
    val appSchedulers: AppSchedulers,
    val menuRepository: MenuRepository,
    val orderRepository: OrderRepository,
    val regionRepository: RegionRepository,
    val activeOrdersRepository: ActiveOrdersRepository,
    val profileRepository: ProfileRepository,
    val brandsRepository: BrandsRepository
) : BasePresenter<OrderView>() {

    fun loadOrder(orderId: Long, fromActiveOrders: Boolean) {
        // A retry re-runs the load with the same id and flag.
        setRetryAction { loadOrder(orderId, fromActiveOrders) }

        getView().hideLoading()

        // zip emits only after all four sources succeed. The first error disposes the others and
        // goes to the error callback.
        Single
                .zip(
                        orderRepository.get(orderId),
                        regionRepository.get(),
                        profileRepository.get(),
                        orderRepository.observableTotalOrdersCount,
                        ::OrderData
                )
                .subscribeOn(appSchedulers.worker)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { data -> getView().showOrder(data, orderId, fromActiveOrders) },
                        { error -> OrderCallback(this, 2)(error) }
                )
                .addTo(disposables)
    }

}
