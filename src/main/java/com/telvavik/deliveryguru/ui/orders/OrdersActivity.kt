/*
 * Shows the user's orders in a RecyclerView, with a ViewStateManager switching between the
 * loading, empty, error and content states. The presenter loads the list and reports through
 * OrdersView. showOrders rebuilds the adapter's list and hands the delivered, unrated orders to
 * the rating prompt controller. The list reloads when the order screen returns RESULT_OK.
 */
package com.telvavik.deliveryguru.ui.orders

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.orders.OrdersAdapter
import app.orders.OrdersPresenter
import app.orders.OrdersView
import app.orders.ui.OrderPromptController
import app.orders.ui.RatingViewModel
import base.BaseActivity
import callbacks.OwnerCallback
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.entity.UiOrder
import network.ListResult
import viewstate.ViewStateManager

/** The order history; a row opens the order, a swiped row offers to delete it. */
class OrdersActivity : BaseActivity(), OrdersView {
    /**
     * Must be set before onCreate, which reads its brands repository.
     */
    lateinit var presenter: OrdersPresenter
    private lateinit var adapter: OrdersAdapter
    private lateinit var viewStateManager: ViewStateManager
    /**
     * viewModels() scopes this to the activity, so it outlives configuration changes.
     */
    private val ratingViewModel: RatingViewModel by viewModels()
    private lateinit var ratingPrompt: OrderPromptController

    override val titleResId: Int
        get() = R.string.orders_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orders)
        toolbar.title = getString(titleResId)
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        // With a single brand every row would show the same logo.
        adapter = OrdersAdapter(presenter.brandsRepository.isSingleBrand(), OwnerCallback(15, this))
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        viewStateManager = ViewStateManager(findViewById(R.id.state_container), list)
        viewStateManager.setEmptyView(findViewById(R.id.empty_view))
        // The list hosts the rating prompt: delivered orders not yet rated above it, a rating opens in R.id.root.
        ratingPrompt = OrderPromptController(findViewById(R.id.rating_prompt), supportFragmentManager, this, dialogManager, false, null, ratingViewModel)
    }

    override fun loadData() = presenter.loadOrders()

    @Deprecated("The order screen is started for a result")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An order cancelled or deleted on its screen changes the list.
        if (requestCode == 2 && resultCode == RESULT_OK) presenter.loadOrders()
    }

    /**
     * Passes whether rows already exist, so a reload over a filled list is distinguished from the
     * first load.
     */
    override fun showProgress() = viewStateManager.showLoading(adapter.orders.isNotEmpty())

    override fun hideProgress() = viewStateManager.showContent()

    override fun showOrders(result: ListResult) {
        adapter.orders.clear()
        // Each item is cast to UiOrder. The list then holds only what the presenter just sent, in
        // that order.
        result.items.mapTo(adapter.orders) { it as UiOrder }
        adapter.notifyDataSetChanged()
        // An empty result shows the empty view rather than a blank list.
        viewStateManager.setEmpty(adapter.orders.isEmpty())
        // Example: order A delivered and unrated, B delivered and rated, and C not delivered give
        // the prompt only [A].
        ratingPrompt.handleOrders(adapter.orders.filter { it.order.isDelivered() && it.order.rating == null })
    }

    override fun showOrdersError(e: Throwable) {
        val error = errorMapper.map(e)
        // The retry action reloads through the presenter.
        viewStateManager.showError(error.title, error.message) { presenter.loadOrders() }
    }

    override fun showError(e: Throwable) = dialogManager.showError(e)

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }
}
