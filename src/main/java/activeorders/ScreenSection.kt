/*
 * Adds a vertical list of active orders to a container and keeps the container hidden until orders
 * arrive. load fetches the undelivered orders off the main thread, then fills the adapter and
 * shows or hides the container on the main thread. hideOrder sends a server request without
 * touching the views. Both calls collect their subscriptions in disposables, which nothing in this
 * class disposes.
 */
package activeorders

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.entity.UiOrder
import holders.ContextHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import logging.Logger

/** The signed-in user's undelivered orders, shown in [container]; hidden while there are none. */
class ScreenSection(val container: ViewGroup) : ContextHolder(container.context) {
    /**
     * Passing this lets the adapter's listener reach hideOrder.
     */
    val adapter = OrdersAdapter(this)
    val disposables = CompositeDisposable()
    /**
     * Captured once, at construction.
     */
    private val component = App.instance.appComponent

    init {
        container.addView(RecyclerView(context).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }, MATCH_PARENT, WRAP_CONTENT)
        // Hidden from the start, so a signed-out user or a failed load leaves nothing visible.
        container.visibility = View.GONE
    }

    fun load() {
        // A signed-out user returns at once, and the container keeps its current visibility.
        if (!component.authRepository.isAuthorized()) return
        // The request runs on the io scheduler, and the result is delivered on the main thread
        // because it changes views.
        disposables.add(component.api.undeliveredOrders().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                adapter.items = response.orders.map { UiOrder(it, null) }
                // The whole list is replaced, so every card is rebound.
                adapter.notifyDataSetChanged()
                // An empty response hides the container; one or more orders show it.
                container.visibility = if (adapter.items.isEmpty()) View.GONE else View.VISIBLE
            }, { Logger.error(it) }))
    }

    /** The server stops listing the order; the card is removed by the caller at once. */
    fun hideOrder(orderId: Long) {
        // There is no observeOn because nothing here touches views. The error is logged and then
        // turned into completion, so the handler-less subscribe never receives an error.
        disposables.add(component.activeOrdersRepository.hideOrder(orderId).subscribeOn(Schedulers.io())
            .doOnError { Logger.error(it) }.onErrorComplete().subscribe())
    }
}
