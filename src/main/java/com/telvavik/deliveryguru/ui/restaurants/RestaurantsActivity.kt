/*
 * Shows a list of restaurants that can be ordered by name or by distance from the device, keeping
 * the chosen order in AppPreferences. Data flows from RestaurantsPresenter into showRestaurants,
 * which stores the items and reapplies the saved order through setSortByName. Name order fills the
 * adapter at once. Distance order first checks both location permissions, then asks the presenter
 * to refresh, and onLocationUpdate later re-sorts and fills the adapter. When a permission or
 * location-settings request is refused, or a location error can't be resolved, the code falls back
 * to name order.
 */
package com.telvavik.deliveryguru.ui.restaurants

import android.Manifest
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.RestaurantAdapter
import base.BaseActivity as BaseToolbarActivity
import callbacks.OwnerCallback as RestaurantItemListener
import renvetro.DialogClickListener
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.cart.CartActivity
import com.telvavik.deliveryguru.utils.AnalyticsTracker
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.PermissionUtils
import dagger.hilt.android.AndroidEntryPoint
import databinding.RestaurantsBinding
import com.google.android.gms.common.api.ResolvableApiException as ResolvableException
import insets.EdgeToEdgeHelper
import javax.inject.Inject
import logging.Logger
import network.ListResult as ListResponse
import restaurants.RestaurantClickListener
import restaurants.RestaurantDistanceComparator
import restaurants.RestaurantsPresenter
import restaurants.RestaurantsView
import app.comparators.ComparatorAdapter as ClosedRestaurantFilter
import viewstate.ViewStateManager
import androidx.recyclerview.widget.DividerItemDecoration as ItemDecorationHolder
import widget.ListFooterAnimator

// Request codes: 1 = location permission, 2 = cart, 3 = location settings resolution.
@AndroidEntryPoint
class RestaurantsActivity : BaseToolbarActivity(), RestaurantsView {

    /**
     * Injected by Hilt, so it can be used only after super.onCreate.
     */
    @Inject
    lateinit var presenter: RestaurantsPresenter

    /**
     * Assigned in onCreate. Every view access depends on this, so presenter callbacks must not
     * arrive before that.
     */
    private lateinit var binding: RestaurantsBinding

    private lateinit var viewStateManager: ViewStateManager

    override val titleResId: Int = R.string.all_restaurants_title

    /**
     * Holds the last received items in their current order, so each sort works on it and replaces
     * it.
     */
    private var restaurants: List<Any> = emptyList()
    private val adapter = RestaurantAdapter(RestaurantItemListener(22, this))
    /**
     * Mirrors AppPreferences.sortRestaurantsByName and drives which toggle button is selected.
     */
    private var sortByName = true

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * A response may carry both items and an error. The items are still shown, and the error
     * appears only as a snackbar.
     */
    override fun showRestaurants(response: ListResponse) {
        restaurants = response.items
        val itemsList: List<Any> = restaurants

        // Sorting runs before the empty check, so an empty list with distance order can still
        // request permissions or a refresh.
        setSortByName(AppPreferences.isSortRestaurantsByName)

        val error = response.error
        if (error != null) {
            topSnackBarManager.show(0L, topSnackBarManager.errorMapper.map(error).title)
        }

        when {
            // With 4 or fewer items the sort buttons are hidden; with 5 or more ListFooterAnimator
            // is attached to them.
            itemsList.size < 5 -> binding.buttonRow.root.visibility = View.GONE
            else -> ListFooterAnimator(this, binding.buttonRow.root, binding.root)
        }

        if (restaurants.isEmpty()) {
            viewStateManager.setEmpty(true)
        } else {
            viewStateManager.showContent()
        }
    }

    /**
     * Replaces the adapter's contents with the list ordered by the comparator for this location,
     * and gives the adapter the location.
     */
    override fun onLocationUpdate(location: Location) {
        restaurants = restaurants.sortedWith(RestaurantDistanceComparator(this, location))
        adapter.location = location
        adapter.items.clear()
        adapter.items.addAll(restaurants)
        adapter.rebuild()
    }

    override fun onLocationError(error: Throwable) {
        // A resolvable failure opens the system dialog, whose result returns to onActivityResult
        // with code 3. Any other failure falls back to name order.
        if (error is ResolvableException) {
            error.let {
                try {
                    it.startResolutionForResult(this, 3)
                } catch (e: IntentSender.SendIntentException) {
                    Logger.error(e)
                }
            }
        } else {
            setSortByName(true)
        }
    }

    override fun openCart() {
        val intent = Intent(this, CartActivity::class.java)
        startActivityForResult(intent, 2)
    }

    override fun showLoading() {
        viewStateManager.setLoading(true)
    }

    override fun showError(e: Throwable) {
        val errorMessage = errorMapper.map(e)
        viewStateManager.showErrorState(
            title = errorMessage.title,
            message = errorMessage.message,
            retryClickListener = DialogClickListener(14, this)
        )
    }

    /**
     * Saves the preference before acting, so a refused permission is undone only by the later
     * setSortByName(true) in the result callbacks.
     */
    fun setSortByName(enabled: Boolean) {
        this.sortByName = enabled
        updateToggleButtons()
        AppPreferences.sortRestaurantsByName = enabled

        if (enabled) {
            restaurants = restaurants.sortedWith(ClosedRestaurantFilter(8))
            val itemsList: List<Any> = restaurants
            // Clearing the location keeps the adapter from showing distance data while in name
            // order.
            adapter.location = null
            adapter.items.clear()
            adapter.items.addAll(itemsList)
            adapter.rebuild()
        } else if (PermissionUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) &&
            PermissionUtils.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
        ) {
            presenter.refresh()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                1
            )
        }
    }

    /**
     * Keeps exactly one of the two sort buttons selected.
     */
    private fun updateToggleButtons() {
        binding.buttonRow.sortByNameButton.isSelected = sortByName
        binding.buttonRow.sortByDistanceButton.isSelected = !sortByName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views must exist before the view-state manager and adapter are wired up below, and
        // presenter.loadRestaurants runs last for that reason.
        binding = RestaurantsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdgeHelper.applyInsets(binding.root, false)
        setupToolbar(binding.toolbar.toolbar)
        binding.toolbar.iconView.visibility = View.GONE
        binding.toolbar.cartView.setOnClickListener(RestaurantClickListener(this, 2))

        viewStateManager = ViewStateManager(binding.frame, binding.contentLayout)
        viewStateManager.attachFooter(binding.footer)
        // Starts in the not-loading state. showLoading switches it on once the presenter begins
        // work.
        viewStateManager.setLoading(false)

        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this)

        val dividerItemDecoration = ItemDecorationHolder(this, 1)
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.divider_transparent, null)
        // getDrawable can return null, and in that case the divider keeps its default drawable.
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable)
        }
        binding.recyclerView.addItemDecoration(dividerItemDecoration)

        binding.buttonRow.sortByNameButton.setOnClickListener(RestaurantClickListener(this, 0))
        binding.buttonRow.sortByDistanceButton.setOnClickListener(RestaurantClickListener(this, 1))

        updateToggleButtons()
        presenter.loadRestaurants()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request 1 or 3 granted or resolved means location may now work, so the presenter
            // refreshes. A refusal falls back to name order.
            1, 3 -> {
                if (resultCode == RESULT_OK) {
                    presenter.refresh()
                } else {
                    setSortByName(true)
                }
            }

            // Returning from the cart reapplies the stored preference, which also rebuilds the
            // list.
            2 -> setSortByName(AppPreferences.isSortRestaurantsByName)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            1 -> {
                // Only the first result, fine location, is checked. An empty array, as when the
                // request is interrupted, counts as denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.refresh()
                    val params = mapOf("isEnable" to true)
                    AnalyticsTracker.trackEvent("geo permissions changed", params)
                } else {
                    setSortByName(true)
                    val params = mapOf("isEnable" to false)
                    AnalyticsTracker.trackEvent("geo permissions changed", params)
                }
            }

            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
