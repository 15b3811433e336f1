/*
 * Wraps a screen's layout in the side drawer. onCreate inflates ActivityDrawerBinding and installs
 * it through the base setContentView. From then on the overridden setContentView puts a subclass's
 * layout into the drawer's content frame. A subclass must therefore call super.onCreate before
 * setContentView, or the lateinit binding throws. The DrawerViewModel points back at the current
 * screen through its view field, which is set in onCreate and cleared in onDestroy.
 */
package base

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import app.callbacks.ActionConsumer
import app.callbacks.AuthRepository
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.databinding.ActivityDrawerBinding
import com.telvavik.deliveryguru.ui.about.FeedbackActivity
import com.telvavik.deliveryguru.ui.brands.BrandsActivity
import com.telvavik.deliveryguru.ui.editprofile.EditProfileActivity
import com.telvavik.deliveryguru.ui.events.EventsActivity
import com.telvavik.deliveryguru.ui.orders.OrdersActivity
import com.telvavik.deliveryguru.ui.restaurants.RestaurantsActivity
import com.telvavik.deliveryguru.ui.webview.WebViewActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import launchers.ActivityLauncher
import logging.Logger
import main.MainScreen
import widgets.NavigationSection

/** A screen inside the side drawer; ClickDispatcher kind 17 routes the drawer's items through the navigation view's listener. */
abstract class DrawerActivity : BaseActivity(), DrawerView {

    private lateinit var drawerBinding: ActivityDrawerBinding

    val drawerLayout: DrawerLayout
        get() = drawerBinding.root

    val drawerViewModel: DrawerViewModel by lazy { ViewModelProvider(this)[DrawerViewModel::class.java] }

    val activityLauncher by lazy { ActivityLauncher(this) }

    val authRepository: AuthRepository
        get() = App.instance.appComponent.authRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        drawerBinding = ActivityDrawerBinding.inflate(layoutInflater)
        // Calls super so the drawer becomes the window content instead of going through the
        // override into its own content frame.
        super.setContentView(drawerBinding.root)
        drawerBinding.navigationView.listener = ActionConsumer(0, this)
        // The view model outlives a configuration change, so its view is pointed at the newest
        // screen.
        drawerViewModel.view = this
    }

    override fun setContentView(view: View?) {
        // Cleared first, so a second setContentView replaces the earlier layout instead of
        // stacking on it.
        drawerBinding.content.removeAllViews()
        drawerBinding.content.addView(view, MATCH_PARENT, MATCH_PARENT)
    }

    override fun setContentView(layoutResID: Int) {
        // Inflated with the content frame as parent for its layout params but not attached; the
        // override above attaches it.
        setContentView(layoutInflater.inflate(layoutResID, drawerBinding.content, false))
    }

    /** The unread badge follows the server on every drawer screen, not only after the notifications screen loaded. */
    override fun onResume() {
        super.onResume()
        // Added to the view model's disposables, which are cleared only in onCleared, so a request
        // is added on every resume and is not cancelled on pause.
        drawerViewModel.disposables.add(App.instance.appComponent.notificationRepository.checkUnread()
            .subscribeOn(drawerViewModel.schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(::updateUnreadIndicator) { Logger.error(it) })
    }

    override fun onDestroy() {
        // Cleared only while it still points at this screen, so a link to a different screen
        // stays.
        if (drawerViewModel.view === this) drawerViewModel.view = null
        super.onDestroy()
    }

    /** Kind 17 opens items 3 (support link), 7 (profile) and 8 (notifications) itself. */
    fun intentFor(item: NavigationSection): Intent = when (item) {
        // With several brands the menu item is where the user switches brand.
        NavigationSection.MENU -> if (App.instance.appComponent.brandsRepository.isMultiBrand()) Intent(this, BrandsActivity::class.java) else MainScreen.intent(this)
        // Sections not listed here throw, so callers ask only for these.
        NavigationSection.ORDERS -> Intent(this, OrdersActivity::class.java)
        NavigationSection.RESTAURANTS -> Intent(this, RestaurantsActivity::class.java)
        NavigationSection.APP_INFO -> Intent(this, FeedbackActivity::class.java)
        NavigationSection.NEWS, NavigationSection.ACTIONS -> Intent(this, EventsActivity::class.java)
        else -> throw IllegalArgumentException("$item opens no screen of its own")
    }

    fun openProfile() = activityLauncher.launch(Intent(this, EditProfileActivity::class.java))

    fun updateUnreadIndicator(hasUnread: Boolean) = drawerBinding.navigationView.setHasUnreadNotifications(hasUnread)

    override fun showError(e: Throwable) = dialogManager.showError(e)

    override fun openSupportLink(url: String) = activityLauncher.launch(WebViewActivity.newIntent(this, url = url))

    /** An open drawer is closed before back leaves the screen. */
    override fun handleBack() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawers() else super.handleBack()
    }
}
