/*
 * Hosts the menu screen. It builds its toolbar binding by hand, gives loading to an injected
 * MenuPresenter, and acts as the MenuView that the presenter calls back into. Fragments in one
 * container are found by tag: the menu fragment is added once, and the categories and search
 * overlays are placed over it and closed by closeTopFragment, which back presses reach through
 * handleBack. Dependency injection goes through a lazily built ActivityComponentManager when the
 * context becomes available, so presenter and validator are set before the rest of onCreate uses
 * them. Selecting a region may show a working-hours dialog, and scheduleOrderNotification sets or
 * cancels a one-hour alarm depending on active orders.
 */
package com.telvavik.deliveryguru.ui.menu

import alerts.showError
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.support.v4.media.session.BundleHelper
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import base.DrawerActivity
import bindings.ToolbarBinding
import com.bumptech.glide.AppHelpers
import androidx.core.os.BundleCompat as BundleReader
import com.google.android.material.appbar.AppBarLayout
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.entity.Menu
import com.telvavik.deliveryguru.entity.PushInfo
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.receivers.fcm.OrderCompleteReceiver
import com.telvavik.deliveryguru.ui.brands.BrandsActivity
import com.telvavik.deliveryguru.ui.cart.CartActivity
import com.telvavik.deliveryguru.ui.widget.NavigationView
import com.telvavik.deliveryguru.ui.widget.cartview.CartView
import com.telvavik.deliveryguru.utils.AnalyticsTracker
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.ValueUtils as TimeUtils
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManager
import org.joda.time.DateTime as DateStamp
import org.joda.time.DateTimeZone as TimeZoneRef
import dialogs.ButtonsOrientation
import dialogs.DialogBuilder
import network.ApiException
import network.ErrorType
import insets.EdgeToEdgeHelper as InsetsHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.HashMap
import javax.inject.Inject
import kotlinx.coroutines.launch
import logging.Logger
import menu.MenuFragment
import menu.MenuPresenter
import menu.MenuView
import preorder.PreorderSlotsCalculator
import search.SearchFragment
import shared.ActivityMenuBinding
import shared.ShippingMethodValidator

/**
 * Implements GeneratedComponentManager itself, so Hilt can ask this activity for its component;
 * generatedComponent delegates to the lazily created manager.
 */
class MenuActivity : DrawerActivity(), MenuView, GeneratedComponentManager<Any> {

    @Inject
    lateinit var presenter: MenuPresenter

    @Inject
    lateinit var shippingMethodValidator: ShippingMethodValidator

    lateinit var binding: ActivityMenuBinding

    /**
     * Set in initViewModel only when the application is a GeneratedComponentManager; it stays null
     * otherwise, and onDestroy then skips clearing it.
     */
    var viewModel: SavedStateHandleHolder? = null

    /**
     * Volatile so that the unlocked first null check in getComponentManager sees a manager that
     * another thread has already published.
     */
    @Volatile
    @JvmField
    var componentManager: ActivityComponentManager? = null

    val componentLock = Any()
    /**
     * Set after the first inject call, so any later call does nothing.
     */
    var injected = false

    override fun generatedComponent(): Any = getComponentManager().generatedComponent()

    init {
        // The listener fires when the base onCreate runs, which is reached through initViewModel,
        // so injection happens before onCreate touches presenter.
        addOnContextAvailableListener {
            inject()
        }
    }

    fun inject() {
        if (!injected) {
            (generatedComponent() as MenuActivity_GeneratedInjector).injectMenuActivity(this)
        }
        injected = true
    }

    public override fun loadData() {
        // lifecycleScope ties the coroutine to this activity, so an unfinished loadMenu is
        // cancelled when the activity is destroyed.
        lifecycleScope.launch {
            presenter.loadMenu()
        }
    }

    override fun handleBack() {
        // An open categories or search overlay consumes the back press; only when neither is shown
        // does the base class handle it.
        if (!closeTopFragment()) {
            super.handleBack()
        }
    }

    override fun onRegionSelected(region: Region) {
        super.onRegionSelected(region)
        val validator = shippingMethodValidator
        val manager = validator.dialogManager
        // The working hours warning is shown only once
        if (!AppPreferences.workingHoursDialogShown && region.hasShippingMethods() && AppPreferences.isAddressSelected()) {
            val shippingType = AppPreferences.orderDetails.shippingType
            // No saved type, or a saved type the region does not offer, gives null. That leads to
            // a switch dialog instead of the hours check.
            val method = if (shippingType != null) region.getShippingMethod(shippingType) else null
            if (method == null) {
                // If delivery is saved but unavailable, the dialog offers pickup. Every other
                // case, including no saved type at all, falls through to the dialog that offers
                // delivery.
                if (AppPreferences.orderDetails.shippingType == ShippingType.DELIVERY) {
                    val builder = DialogBuilder(validator.context)
                    builder.orientation = ButtonsOrientation.VERTICAL
                    builder.icon = 2131165472
                    builder.message(2131886281)
                    builder.button(2131886609) { validator.switchToPickup() }
                    builder.button(2131886179) {}
                    manager.show(builder.build())
                    // Returning here leaves workingHoursDialogShown false, so this check runs
                    // again on the next region selection.
                    return
                }
                val builder = DialogBuilder(validator.context)
                builder.orientation = ButtonsOrientation.VERTICAL
                builder.icon = 2131165472
                builder.message(2131886640)
                builder.button(2131886717) { validator.switchToDelivery() }
                builder.button(2131886179) {}
                manager.show(builder.build())
                return
            }
            // Hours are judged in the region's own time, taken from its utcOffset rather than the
            // device zone, and the weekday picks that day's entry from the method's map.
            val time = TimeUtils.regionTime(region.utcOffset)
            val dayOfWeek = time.dayOfWeek
            Logger.log("Current calculated time: $time; day of week: $dayOfWeek")
            val hour = method.workingHoursMap()[dayOfWeek]
            // A weekday missing from the map gives null: then no dialog appears and the flag stays
            // unset.
            if (hour != null && !hour.isWorking(time)) {
                var preorderAvailable = false
                // Preorder counts as available only when the slot calculator returns at least one
                // entry. A method the region no longer returns, or an absent or disabled
                // orderOnTime, gives an empty map.
                if (method.type != null) {
                    val type: ShippingType = method.type!!
                    val shippingMethod = region.getShippingMethod(type)
                    val slots: Map<*, *>
                    if (shippingMethod == null) {
                        slots = HashMap<Any, Any>()
                    } else {
                        val orderOnTime = region.getShippingMethod(type)?.orderOnTime
                        if (orderOnTime != null) {
                            if (!orderOnTime.enabled) {
                                slots = HashMap<Any, Any>()
                            } else {
                                val countDays = orderOnTime.countDays
                                val rangeDisabledStart = orderOnTime.rangeDisabledStart
                                val rangeDisabledEnd = orderOnTime.rangeDisabledEnd
                                val intervalMinutes = orderOnTime.intervalMinutes
                                val workingHours = shippingMethod.workingHoursMap()
                                val offsetFromStart = orderOnTime.offsetFromStart
                                val utcOffset = region.utcOffset
                                // The calculator gets the same working-hours map that just found
                                // the store closed, plus the region's offset. Its arguments are
                                // positional, so their order must match its constructor.
                                slots = PreorderSlotsCalculator(
                                    rangeDisabledStart, rangeDisabledEnd, offsetFromStart, 0,
                                    intervalMinutes, countDays, utcOffset, false, workingHours
                                ).calculate()
                            }
                        } else {
                            slots = HashMap<Any, Any>()
                        }
                    }
                    if (slots.isNotEmpty()) {
                        preorderAvailable = true
                    }
                }
                val builder = DialogBuilder(validator.context)
                builder.button(R.string.ok) {}
                // When preorder is possible, the dialog invites a preorder; otherwise it uses the
                // closed texts and a different icon.
                if (preorderAvailable) {
                    builder.icon = 2131165472
                    builder.title = hour.preorderTitle
                    builder.subtitle = hour.preorderSubtitle
                } else {
                    builder.icon = 2131165411
                    builder.title = hour.closedTitle
                    builder.subtitle = hour.closedSubtitle
                }
                manager.show(builder.build())
                // Only this branch sets the flag; the switch dialogs above and an open store leave
                // it false.
                AppPreferences.workingHoursDialogShown = true
            }
        }
    }

    override fun onMenuGroupSelected(groupId: Long) {
        // Any group choice closes the categories overlay; groupId is not used here.
        closeMenuCategories()
    }

    override fun showMenu(menu: Menu) {
        (supportFragmentManager.findFragmentByTag("TAG_MENU_FRAGMENT") as? MenuFragment)?.showMenu(menu)
    }

    override fun showLoadError(e: Throwable) {
        // The retry action calls loadData again, so a failed load can be retried as often as the
        // user asks.
        dialogManager().show(e, getString(R.string.s_retry), true) { loadData() }
    }

    override fun showMenuCategories() {
        // allowStateLoss lets the commit go ahead even after state is saved. The overlay is not
        // added to the back stack, so back reaches it through closeTopFragment, not by popping.
        supportFragmentManager.commit(allowStateLoss = true) {
            setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out, R.anim.alpha_in, R.anim.alpha_out)
            add(R.id.fragmentContainer, app.menu.MenuFragment(), "TAG_MENU_GROUP_FRAGMENT")
        }
        AnalyticsTracker.logEvent("open menu categories", null)
    }

    override fun showSearch() {
        // Unlike the categories overlay, search goes on the back stack, and closeTopFragment later
        // pops it.
        supportFragmentManager.commit {
            add(R.id.fragmentContainer, SearchFragment(), "TAG_ITEM_SEARCH_FRAGMENT")
            addToBackStack("TAG_ITEM_SEARCH_FRAGMENT")
        }
        setSearchMode(true)
    }

    override fun closeOverlay() {
        closeTopFragment()
    }

    override fun openCart() {
        startActivity(Intent(this, CartActivity::class.java))
    }

    /** The brand list takes this screen's place; choosing a brand there opens its menu. */
    override fun openBrandList() {
        startActivity(Intent(this, BrandsActivity::class.java))
        // finish removes this screen from the task, so going back from the brand list does not
        // return here.
        finish()
    }

    // Creates the component manager once, guarded by double-checked locking
    fun getComponentManager(): ActivityComponentManager {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!
    }

    fun closeMenuCategories() {
        // When the categories fragment is absent, nothing happens at all, including no analytics
        // event.
        val fragment = supportFragmentManager.findFragmentByTag("TAG_MENU_GROUP_FRAGMENT")
            ?: return
        supportFragmentManager.commit(allowStateLoss = true) {
            setCustomAnimations(
                R.anim.alpha_in,
                R.anim.alpha_out,
                R.anim.alpha_in,
                R.anim.alpha_out
            )
            remove(fragment)
        }
        AnalyticsTracker.logEvent("close menu categories", null)
        // Presenter updates resume once the overlay is gone, and the toolbar logo plays its hide
        // animation.
        presenter.resume()
        val animation = AnimationUtils.loadAnimation(this, R.anim.logo_hide)
        binding.toolbarLayout.logo.startAnimation(animation)
    }

    fun isFragmentShown(tag: String): Boolean {
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        // A fragment that is added but hidden, or not attached to a visible window, counts as not
        // shown.
        return fragment != null && fragment.isVisible
    }

    /**
     * Hilt's activity factory wraps the default factory, so that injected view models can be
     * created.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    /**
     * The activity's super.onCreate actually runs here, so onCreate must call this before it
     * builds the content view.
     */
    fun initViewModel(bundle: Bundle?) {
        super.onCreate(bundle)
        if (application is GeneratedComponentManager<*>) {
            val holder = getComponentManager().savedStateHandleHolder
            viewModel = holder
            // Creation extras are supplied only when the holder reports itself invalid.
            if (holder.isInvalid) {
                holder.setExtras(defaultViewModelCreationExtras)
            }
        }
    }

    override fun setNavigationIconRes(@DrawableRes iconRes: Int) {
        binding.toolbarLayout.toolbar.setNavigationIcon(iconRes)
    }

    /**
     * Search mode hides the title area, shows the search title, stops the presenter's updater and
     * sets a clear icon. Leaving it resumes the presenter but leaves the navigation icon
     * unchanged.
     */
    fun setSearchMode(enabled: Boolean) {
        binding.toolbarLayout.titleLayout.visibility = if (enabled) View.GONE else View.VISIBLE
        binding.toolbarLayout.searchTitle.visibility = if (enabled) View.VISIBLE else View.GONE
        if (enabled) {
            presenter.updater.stop()
            binding.toolbarLayout.toolbar.setNavigationIcon(R.drawable.ic_clear)
        } else {
            presenter.resume()
        }
    }

    override fun scheduleOrderNotification() {
        if (resources.getBoolean(R.bool.enable_order_completed_notification)) {
            if (orderState().activeOrdersCount() > 0) {
                val intent = Intent(this, OrderCompleteReceiver::class.java)
                // Request code 100 with the same receiver intent identifies one alarm.
                // FLAG_CANCEL_CURRENT replaces any earlier one, and the cancel branch below
                // matches it.
                val pendingIntent = PendingIntent.getBroadcast(
                    this, 100, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                // The reminder fires an hour after the menu was last left with a filled cart.
                val millis = DateStamp().withZone(TimeZoneRef.getDefault()).plusHours(1).millis
                val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // set is inexact on recent Android versions, so the broadcast may arrive later
                // than the requested hour.
                alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent)
                Logger.logFormat("order completion notification set: %tF, %tT", millis, millis)
            } else {
                val intent = Intent(this, OrderCompleteReceiver::class.java)
                val pendingIntent = PendingIntent.getBroadcast(
                    this, 100, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.cancel(pendingIntent)
                Logger.logFormat("order completion notification cancelled")
            }
        }

        // Runs whether or not the notification feature is enabled.
        AppPreferences.updateResetPaymentFlag(orderState().currentStatus().value.toInt())
    }

    /**
     * Categories win over search. It returns true when it closed an overlay, so that handleBack
     * does not pass the press on.
     */
    fun closeTopFragment(): Boolean {
        if (isFragmentShown("TAG_MENU_GROUP_FRAGMENT")) {
            closeMenuCategories()
            return true
        } else if (isFragmentShown("TAG_ITEM_SEARCH_FRAGMENT")) {
            AnalyticsTracker.logEvent("close search", null)
            supportFragmentManager.popBackStack()
            setSearchMode(false)
            return true
        }
        return false
    }

    @SuppressLint("CheckResult")
    public override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before any content is set, so this comes before
        // initViewModel and setContentView.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)

        initViewModel(savedInstanceState)

        // Throws with the resource name of a required view missing from the inflated layout, which
        // stops creation.
        fun missingView(parent: View, id: Int): Nothing {
            val resourceName = parent.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }

        // Each required child is looked up, and a missing one throws. Lookups whose results are
        // not kept are still checked.
        val view = layoutInflater.inflate(2131492915, null, false)
        ViewBindings.findChildViewById<AppBarLayout>(view, 2131296378)
            ?: missingView(view, 2131296378)
        ViewBindings.findChildViewById<FrameLayout>(view, R.id.fragmentContainer)
            ?: missingView(view, R.id.fragmentContainer)
        val toolbarView = ViewBindings.findChildViewById<View>(view, 2131296920)
            ?: missingView(view, 2131296920)
        val cartView = ViewBindings.findChildViewById<CartView>(toolbarView, 2131296475)
            ?: missingView(toolbarView, 2131296475)
        val logo = ViewBindings.findChildViewById<AppCompatImageView>(toolbarView, 2131296863)
            ?: missingView(toolbarView, 2131296863)
        val titleLayout = ViewBindings.findChildViewById<ConstraintLayout>(toolbarView, 2131296865)
            ?: missingView(toolbarView, 2131296865)
        ViewBindings.findChildViewById<TextView>(toolbarView, 2131296867)
            ?: missingView(toolbarView, 2131296867)
        val searchTitle = ViewBindings.findChildViewById<TextView>(toolbarView, 2131297156)
            ?: missingView(toolbarView, 2131297156)
        ViewBindings.findChildViewById<TextView>(toolbarView, 2131297321)
            ?: missingView(toolbarView, 2131297321)
        ViewBindings.findChildViewById<ConstraintLayout>(toolbarView, 2131297322)
            ?: missingView(toolbarView, 2131297322)
        // The toolbar view is cast directly, so the layout must use a Toolbar for it.
        val toolbar = toolbarView as Toolbar
        val toolbarBinding = ToolbarBinding(toolbar, cartView, logo, titleLayout, searchTitle, toolbar, 10)
        val root = view as RelativeLayout
        binding = ActivityMenuBinding(root, toolbarBinding)
        setContentView(root)

        InsetsHelper.applyInsets(binding.root, false)
        binding.toolbarLayout.toolbar.setNavigationIcon(R.drawable.ic_menu)
        binding.toolbarLayout.toolbar.setNavigationOnClickListener {
            presenter.onMenuClicked()
        }
        // Only on first creation, not after recreation, so the repeat-order and address-error
        // handling runs once per launch.
        if (savedInstanceState == null) {
            // Without the address-error flag, a repeat order id in the extras opens the cart for
            // that order, but only if checkAddress passes.
            if (!intent.getBooleanExtra("PARAM_SHOW_ADDRESS_ERROR", false)) {
                intent.extras?.let { extras ->
                    BundleHelper.getLongOrNull(extras, "PARAM_REPEAT_ORDER_ID")?.let { repeatOrderId ->
                        val id = repeatOrderId.toLong()
                        if (AppHelpers.checkAddress(this, dialogManager())) {
                            val intent = Intent(this, CartActivity::class.java)
                            intent.putExtra("PARAM_REPEAT_ORDER_ID", id)
                            startActivity(intent)
                        }
                    }
                }
            } else {
                val manager = dialogManager()
                val builder = DialogBuilder(this)
                builder.message(R.string.repeat_order_address_error)
                builder.button(R.string.ok) {}
                manager.show(builder.build())
            }
        }

        // Skipped when recreation has already restored a fragment in the container, so a second
        // menu fragment is never stacked on top.
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
            // extract push payload from notification (if any)
            val extras = intent.extras
            val pushInfo = if (extras != null) {
                BundleReader.getParcelable(extras, "PARAM_PUSH_INFO", PushInfo::class.java)
            } else {
                null
            }
            supportFragmentManager.commit {
                val fragment = MenuFragment()
                // pushInfo may be null; the fragment gets the key either way.
                fragment.arguments = bundleOf("PARAM_PUSH_INFO" to pushInfo)
                add(R.id.fragmentContainer, fragment, "TAG_MENU_FRAGMENT")
            }
        }

        if (savedInstanceState == null) {
            // Startup data loads on a new thread. On success the navigation view fills its items
            // if it is empty; an error is only printed.
            App.instance.appComponent.startupRepository().loadStartup()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ findViewById<NavigationView>(R.id.navigation_view).addItemsIfEmpty() }, { it.printStackTrace() })
        }

        binding.toolbarLayout.titleLayout.setOnClickListener { presenter.onSearchClicked() }
        binding.toolbarLayout.cartView.setOnClickListener { presenter.onCartClicked() }
        // Back goes through handleBack before the base class pops the back stack, so closing
        // search also restores the toolbar.
        onBackPressedDispatcher.addCallback(this) { handleBack() }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Clears the saved-state holder; it is null when initViewModel did not set it.
        viewModel?.clear()
    }

    public override fun onResume() {
        super.onResume()
        val systemService = getSystemService(Context.CONNECTIVITY_SERVICE)
        val manager = systemService as ConnectivityManager
        val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
        // Only cellular, Wi-Fi and Ethernet count as connected. No active network, which gives
        // null capabilities, or any other transport shows the no-connection error.
        if (networkCapabilities != null &&
            (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
        ) {
            return
        }
        // The error's action finishes the activity, so dismissing it leaves this screen.
        messageHost().showError(
            ApiException(ErrorType.NO_INTERNET_CONNECTION, emptyList(), 0, null),
            onAction = { finish() }
        )
    }
}
