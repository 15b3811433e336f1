/*
 * Shows the user's bonus points history as a paged list, acting as the view that
 * BonusPointsHistoryPresenter drives. onCreate looks up every required view, builds the binding,
 * sets up the toolbar, creates a ViewStateManager over the content area and attaches the adapter
 * and a paging scroll listener. It then asks the presenter to initialize and load the first page.
 * After that the presenter calls back showItems, setPointsBalance, showError and clearHistory. The
 * screen starts in the loading state. It switches to content once a non-empty page arrives or
 * clearHistory finds the list empty.
 */
package com.telvavik.deliveryguru.ui.bonuspoints

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity as BaseToolbarActivity
import bonus.BonusPointsHistoryPresenter
import bonus.BonusPointsHistoryView
import renvetro.ClickListener
import com.google.android.material.appbar.AppBarLayout
import com.telvavik.deliveryguru.R
import dagger.hilt.android.AndroidEntryPoint
import helpers.AppHelper
import insets.EdgeToEdgeHelper
import javax.inject.Inject
import layouts.BonusHistoryBinding
import lists.BonusHistoryAdapter
import lists.NextPageScrollListener
import androidx.viewbinding.ViewBindings as ViewFinder
import viewstate.ViewStateManager
import widgets.IncludeBinding
import java.text.SimpleDateFormat
import java.util.Calendar

@AndroidEntryPoint
class BonusPointsHistoryActivity :
    BaseToolbarActivity(),
    BonusPointsHistoryView {

    /**
     * Hilt injects this field during super.onCreate, so it is ready before the presenter calls at
     * the end of onCreate.
     */
    @Inject
    lateinit var presenter: BonusPointsHistoryPresenter

    @Inject
    lateinit var helper: AppHelper

    private lateinit var binding: BonusHistoryBinding

    /**
     * Set in onCreate, and the presenter callbacks use it, so none of them may run before onCreate
     * finishes.
     */
    lateinit var viewStateManager: ViewStateManager

    /**
     * A single adapter for the activity's lifetime; every page is appended to it, so items
     * accumulate rather than being replaced.
     */
    private val adapter =
        BonusHistoryAdapter()

    override val titleResId: Int get(
    ): Int =
        2131886167

    override fun onCreate(
        savedState: Bundle?
    ) {
        super.onCreate(savedState)
        val view = layoutInflater.inflate(2131492898, null, false)
        // id is updated before each lookup, so the exception names the first view that is missing.
        var id = 2131296379
        if (ViewFinder.findChildViewById(view, 2131296379) as AppBarLayout? != null) {
            id = 2131296406
            val firstTextView = ViewFinder.findChildViewById(view, 2131296406) as TextView?
            if (firstTextView != null) {
                id = 2131296408
                val secondTextView = ViewFinder.findChildViewById(view, 2131296408) as TextView?
                if (secondTextView != null) {
                    id = 2131296416
                    val recyclerView = ViewFinder.findChildViewById(view, 2131296416) as RecyclerView?
                    if (recyclerView != null) {
                        id = 2131296555
                        val hintsLayout = ViewFinder.findChildViewById(view, 2131296555) as LinearLayout?
                        if (hintsLayout != null) {
                            id = 2131296556
                            val contentLayout = ViewFinder.findChildViewById(view, 2131296556) as FrameLayout?
                            if (contentLayout != null) {
                                id = 2131296656
                                val errorView = ViewFinder.findChildViewById<View>(view, 2131296656)
                                if (errorView != null) {
                                    // The included error and toolbar layouts get their own
                                    // bindings from their root views.
                                    val errorBinding = IncludeBinding.bindErrorLayout(errorView)
                                    val rootLayout = view as ConstraintLayout
                                    id = 2131297327
                                    val toolbarView = ViewFinder.findChildViewById<View>(view, 2131297327)
                                    if (toolbarView != null) {
                                        val toolbarBinding = IncludeBinding.bindToolbar(toolbarView)
                                        binding = BonusHistoryBinding(
                                            rootLayout, firstTextView, secondTextView, recyclerView,
                                            hintsLayout, contentLayout, errorBinding, rootLayout,
                                            toolbarBinding, 3
                                        )
                                        setContentView(rootLayout)
                                        EdgeToEdgeHelper.initWithSystemWindowInsetsPadding(
                                            binding.rootLayout as ConstraintLayout, false
                                        )
                                        // The included toolbar becomes the support action bar with
                                        // a back-arrow icon, and its action view is hidden on this
                                        // screen.
                                        setSupportActionBar((binding.toolbarBinding as IncludeBinding).toolbar as Toolbar)
                                        ((binding.toolbarBinding as IncludeBinding).toolbar as Toolbar)
                                            .setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_24)
                                        ((binding.toolbarBinding as IncludeBinding).actionView as AppCompatImageView)
                                            .visibility = View.GONE
                                        // The content FrameLayout is the managed area, with the
                                        // hints layout passed as an extra view and the included
                                        // error layout as the error view.
                                        viewStateManager = ViewStateManager(
                                            binding.contentLayout as FrameLayout,
                                            arrayOf<View>(binding.hintsLayout as LinearLayout)
                                        ).apply {
                                            setErrorView((binding.errorBinding as IncludeBinding).root as ConstraintLayout)
                                        }
                                        // Loading is shown before any data is requested, so the
                                        // first page or an error replaces it.
                                        viewStateManager.showLoading(false)
                                        ((binding.errorBinding as IncludeBinding).actionView as AppCompatButton)
                                            .setOnClickListener(ClickListener(17, this))
                                        val linearLayoutManager = LinearLayoutManager(
                                            /* context = */ this,
                                            /* orientation = */ RecyclerView.VERTICAL,
                                            /* reverseLayout = */ false
                                        )
                                        (binding.recyclerView as RecyclerView).adapter = adapter
                                        (binding.recyclerView as RecyclerView).layoutManager = linearLayoutManager
                                        // Today's date is formatted as day, full month name and
                                        // four-digit year, then put into the intro string shown
                                        // above the list.
                                        val date = Calendar
                                            .getInstance()
                                            .time
                                        val formatter = SimpleDateFormat("dd MMMM yyyy")
                                        (binding.dateText as TextView).text = String.format(
                                            getString(R.string.bonus_points_intro),
                                            formatter.format(date)
                                        )
                                        (binding.recyclerView as RecyclerView).addOnScrollListener(
                                            NextPageScrollListener(1, this)
                                        )
                                        // initialize runs before loadNextPage, so the first page
                                        // request happens after the presenter is set up.
                                        presenter.initialize()
                                        presenter.loadNextPage()
                                        return
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun showItems(
        items: List<Any>
    ) {
        (adapter.items as ArrayList<Any>).addAll(items)
        // The notify call follows the addAll so the list redraws with the appended rows.
        adapter.notifyItemsChanged()
        // An empty page leaves the current state alone, so if the first page is empty the screen
        // stays in loading until clearHistory runs.
        if (items.isNotEmpty()) {
            viewStateManager.showContent()
        }
    }

    /**
     * The balance is shown via Float.toString, so a whole number still shows a decimal part, such
     * as 12.0 for 12.
     */
    override fun setPointsBalance(
        points: Float
    ) {
        (binding.balanceText as TextView).text = points.toString()
    }

    /**
     * The throwable is mapped to a title and message, and the error state gets the same listener
     * that is attached to the error view's button.
     */
    override fun showError(e: Throwable) {
        val error = errorMapper.map(e)
        viewStateManager.showErrorState(error.title, error.message, ClickListener(17, this))
    }

    /**
     * Called by the presenter; it does not remove rows from the adapter.
     */
    override fun clearHistory() {
        // The empty message is shown only when no rows were ever added, so an already filled list
        // stays as it is.
        if ((adapter.items as ArrayList<*>).size == 0) {
            // The balance stays in view; a message stands in for the empty list.
            viewStateManager.showContent()
            // Looked up by id rather than through the binding.
            findViewById<View>(R.id.bonus_history_empty).visibility = View.VISIBLE
        }
        (binding.recyclerView as RecyclerView).clearOnScrollListeners()
    }
}
