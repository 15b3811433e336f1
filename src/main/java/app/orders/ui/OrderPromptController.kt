/*
 * Decides how orders awaiting a rating reach the user, depending on the rating prompt type read
 * from the view model. In manual mode, init inflates a pager into the given container, and
 * updateOrders hands it the order list; showOrder is passed to the adapter as its callback for
 * opening a single order. In automatic mode there is no pager: orders go into a queue, and each
 * time the rating fragment sends a result, the listener registered in init shows the next order.
 * handleOrders is the entry point and, on its first call per saved state, moves lastOrderId to the
 * front or warns that the order could not be found.
 */
package app.orders.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.databinding.ViewpagerOrdersBinding
import com.telvavik.deliveryguru.entity.RatingPromptType
import com.telvavik.deliveryguru.entity.UiOrder
import decorations.PagerItemDecoration
import dialogs.DialogBuilder
import dialogs.DialogManager as DialogPresenter
import dimens.dp
import logging.Logger
import rating.RateOrderFragment

class OrderPromptController(
    private val view: ViewGroup,
    private val fragmentManager: FragmentManager,
    lifecycleOwner: LifecycleOwner,
    private val dialogPresenter: DialogPresenter,
    isTablet: Boolean,
    private val lastOrderId: Long?,
    private val viewModel: RatingViewModel
) {

    /**
     * Declared before the init block so that it already exists when init assigns it to the pager;
     * property initializers and init blocks run in the order they are written.
     */
    private val adapter = OrdersAdapter(viewModel.brandsRepository.isMultiBrand(), isTablet, ::showOrder)
    /**
     * Assigned only in init and stays null in automatic mode, so every use goes through a safe
     * call.
     */
    private val pager: ViewPager2?
    private val orderQueue = ArrayList<UiOrder>()

    /**
     * Takes the head of the queue, opens it and then drops it; with an empty queue nothing
     * happens. For example, a queue of three orders opens the first and logs that 2 are left.
     */
    fun showNextOrder() {
        orderQueue.firstOrNull()?.let { uiOrder ->
            showOrder(uiOrder.order.id)
            orderQueue.remove(uiOrder)
            Logger.log("Next order shown, left ${orderQueue.size} orders")
        }
    }

    /**
     * Each call builds a new rating fragment and replaces whatever is in R.id.root, so a second
     * call displaces the first screen rather than stacking on it.
     */
    fun showOrder(orderId: Long) {
        val showOrderDialog: Fragment = RateOrderFragment().apply {
            arguments = bundleOf("PARAM_ORDER_ID" to orderId)
        }
        fragmentManager.beginTransaction().replace(R.id.root, showOrderDialog).commit()
    }

    fun updateOrders(items: List<UiOrder>) {
        // An empty list hides the whole container, pager included.
        view.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        // The transformer is cleared first so that one item gets no stacked effect: 1 order leaves
        // none, while 3 orders install StackedCardsTransformer again.
        pager?.setPageTransformer(null)
        if (items.size > 1) pager?.setPageTransformer(StackedCardsTransformer())
        adapter.submitList(items)
    }

    /**
     * Example with lastOrderId 7 and orders [5, 7, 9]: in manual mode the pager gets [5, 9] and 7
     * opens directly; in automatic mode the queue becomes [7, 5, 9], so 7 opens now and 5 and 9
     * follow as results come back.
     */
    fun handleOrders(orders: List<UiOrder>) {
        if (lastOrderId != null) {
            // The order opened from a push is handled only once per saved state
            if (viewModel.savedStateHandle.get<Boolean>("KEY_PUSH_HANDLED") != true) {
                // The flag is set before the lookup, so even a missing order marks the push as
                // handled, and later calls with the same saved state take the general path below.
                viewModel.savedStateHandle["KEY_PUSH_HANDLED"] = true
                orders.find { order -> order.order.id == lastOrderId }?.let { uiOrder ->
                    val others = orders.filter { it != uiOrder }
                    if (viewModel.getRatingPromptType() == RatingPromptType.MANUAL) {
                        updateOrders(others)
                        showOrder(uiOrder.order.id)
                    } else {
                        val merged = listOf(uiOrder) + others
                        orderQueue.clear()
                        orderQueue.addAll(merged)
                        showNextOrder()
                    }
                    // Skips the general path, which would otherwise dispatch the orders a second
                    // time.
                    return
                } ?: run {
                    // The orders are shown only after the user confirms the dialog.
                    dialogPresenter.show(
                        DialogBuilder(view.context)
                            .title(R.string.order_maybe_closed)
                            .positive(R.string.got_it) { _, _ ->
                                if (viewModel.getRatingPromptType() == RatingPromptType.MANUAL) updateOrders(orders)
                                else {
                                    orderQueue.clear()
                                    orderQueue.addAll(orders)
                                    showNextOrder()
                                }
                            }
                            .build()
                    )
                    // Without this return the orders would be dispatched at once and then again
                    // from the dialog button.
                    return
                }
            }
        }
        if (viewModel.getRatingPromptType() == RatingPromptType.MANUAL) updateOrders(orders)
        else {
            // handleOrders can run repeatedly, so the queue is emptied before refilling to avoid
            // duplicate entries.
            orderQueue.clear()
            orderQueue.addAll(orders)
            showNextOrder()
        }
    }

    init {
        if (viewModel.getRatingPromptType() == RatingPromptType.MANUAL) {
            // Inflated with attachToParent true, so the pager is added to the container here.
            pager = ViewpagerOrdersBinding.inflate(
                LayoutInflater.from(view.context),
                view,
                true
            ).root
                .apply {
                    // On tablets the pager gets a fixed height of 172dp.
                    if (isTablet)
                        updateLayoutParams {
                            height = 172.dp
                        }
                    // Keeps two pages on each side of the current one laid out.
                    offscreenPageLimit = 2
                    adapter = this@OrderPromptController.adapter
                    addItemDecoration(PagerItemDecoration())
                }
        } else {
            pager = null
            // In automatic mode the next queued order follows once the rating screen reports back
            fragmentManager.setFragmentResultListener(
                RateOrderFragment.TAG,
                lifecycleOwner
            ) { _, _ ->
                showNextOrder()
            }
        }
    }
}
