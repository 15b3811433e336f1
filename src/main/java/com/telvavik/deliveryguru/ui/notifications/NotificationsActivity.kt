/*
 * Screen listing the user's notifications, whose toolbar and drawer behaviour depend on a required
 * NotificationsState extra under PARAM_NAVIGATION_MODE. onCreate reads that mode, picks the
 * navigation icon, and builds one RecyclerView list from a single-view header followed by a
 * CardsAdapter of cards. Two collectors launched in lifecycleScope run for the activity's life,
 * and the header's clear button opens a confirmation dialog. Each onResume asks the view model to
 * refresh whether notifications are disabled.
 */
package com.telvavik.deliveryguru.ui.notifications

import callbacks.OwnerCallback as ActionHelper
import adapters.CardsAdapter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.DrawerActivity
import androidx.core.os.BundleCompat
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.databinding.ActivityNotificationsBinding
import com.telvavik.deliveryguru.databinding.TransactionLoadingItemBinding
import com.telvavik.deliveryguru.utils.AnalyticsTracker
import dagger.hilt.android.AndroidEntryPoint
import dialogs.DialogBuilder
import insets.setupEdgeToEdgeInsets
import dimens.dp as toPx
import adapters.SingleViewAdapter as ViewStateHolder
import kotlinx.coroutines.launch
import app.notifications.DismissAction
import app.notifications.NotificationsClickAction
import app.notifications.NotificationsEventLauncher
import app.notifications.NotificationsLifecycleCollector
import notifications.NotificationsState
import app.notifications.NotificationsViewModel
import viewstate.ViewStateManager
import androidx.recyclerview.widget.RecyclerView.LayoutParams as LayoutParamsHelper
import androidx.recyclerview.widget.ConcatAdapter as ListAdapterHelper

@AndroidEntryPoint
class NotificationsActivity : DrawerActivity() {

    internal lateinit var binding: ActivityNotificationsBinding
    internal lateinit var viewStateManager: ViewStateManager
    internal lateinit var notificationsAdapter: CardsAdapter
    internal lateinit var headerAdapter: ViewStateHolder

    /**
     * Created lazily by the viewModels delegate and kept across configuration changes while this
     * activity's scope lives.
     */
    private val viewModel: NotificationsViewModel by viewModels()

    /**
     * Exposes the private view model to code outside this class.
     */
    fun getNotificationsViewModel() = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityNotificationsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.root.setupEdgeToEdgeInsets(false)
        viewStateManager = ViewStateManager(binding.container, binding.recyclerView).also {
            it.loadingView = binding.loadingView
        }
        viewStateManager.loadingFailed = false

        binding.ownOrders.root.setOnClickListener(NotificationsEventLauncher(this, 0))

        // The mode extra is mandatory: missing extras or a missing key throw
        // IllegalStateException. BundleCompat reads the serializable in a way that works across
        // API levels. The background view, if the layout has one, is shown only in DRAWER mode.
        intent.extras
            ?.let { BundleCompat.getSerializable(it, "PARAM_NAVIGATION_MODE", NotificationsState::class.java) }
            ?.also { navigationMode ->
                findViewById<View>(R.id.view_background)?.also { backgroundView ->
                    backgroundView.isVisible = navigationMode == NotificationsState.DRAWER
                }
                if (navigationMode == NotificationsState.DRAWER) {
                    binding.header.toolbar.setNavigationOnClickListener(
                        NotificationsEventLauncher(this, 2)
                    )
                } else {
                    // Outside the drawer mode the drawer stays closed
                    setSupportActionBar(binding.header.toolbar)
                    // Applies to both BACK and BOTTOM_SHEET, where the toolbar becomes the support
                    // action bar instead of getting a custom navigation listener.
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                }
            } ?: throw IllegalStateException()

        // Header
        binding.header.toolbar
            .setNavigationIcon(
                when (
                    intent.extras
                        ?.let { BundleCompat.getSerializable(it, "PARAM_NAVIGATION_MODE", NotificationsState::class.java) }
                    ?: throw IllegalStateException()
                ) {
                    // The when has no else, so these three branches cover every
                    // NotificationsState. In DRAWER mode the icon reflects the unread state read
                    // once here: hasUnreadNotifications true gives ic_menu2, false gives ic_menu.
                    NotificationsState.DRAWER ->
                        if (viewModel.hasUnreadNotifications) {
                            R.drawable.ic_menu2
                        } else {
                            R.drawable.ic_menu
                        }

                    NotificationsState.BACK ->
                        R.drawable.ic_close

                    NotificationsState.BOTTOM_SHEET ->
                        R.drawable.ic_notifications_close
                }
            )
        updateUnreadIndicator(viewModel.hasUnreadNotifications)
        binding.header.foregroundView.isVisible = false
        setTitle(R.string.title_notifications)

        // List
        notificationsAdapter = CardsAdapter(ActionHelper(24, this), 0)
        // The header is a single inflated view, full width, with a 16 toPx margin at start, end
        // and top and none at the bottom; its clicks go to a NotificationsEventLauncher, as do the
        // other controls.
        headerAdapter = ViewStateHolder(
            TransactionLoadingItemBinding.inflate(layoutInflater).root.apply {
                setOnClickListener(NotificationsEventLauncher(this@NotificationsActivity, 3))
                layoutParams = LayoutParamsHelper(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMarginStart(16.toPx())
                    setMarginEnd(16.toPx())
                    topMargin = 16.toPx()
                }
            }
        )
        binding.recyclerView.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Header first, then the cards, so the header scrolls as the first row of the same list.
        binding.recyclerView.adapter = ListAdapterHelper(
            headerAdapter,
            notificationsAdapter
        )

        // Both coroutines are tied to lifecycleScope and are cancelled when the activity is
        // destroyed.
        lifecycleScope.launch { NotificationsEventLauncher(this@NotificationsActivity).collect() }
        lifecycleScope.launch { NotificationsLifecycleCollector(this@NotificationsActivity).collect() }
        binding.header.clearButton.setOnClickListener { showClearDialog() }

        // Logged on each onCreate, so again after every recreation, with the unread flag as it
        // stood at that moment.
        AnalyticsTracker.trackEvent(
            "notifications opened",
            mapOf("has unread" to viewModel.hasUnreadNotifications)
        )
    }

    /** The header's clear button asks first; the dialog's clear button deletes every notification. */
    private fun showClearDialog() {
        // The built dialog is handed to dialogManager; the cancel button is added before the clear
        // button and uses its own DismissAction.
        dialogManager.show(
            DialogBuilder(this).apply {
                imageRes = R.drawable.ill_bubbles
                setTitleRes(R.string.dialog_title_clear_notifications)
                setMessageRes(R.string.dialog_message_clear_notifications)
                addButton(R.string.dialog_action_cancel, DismissAction(0))
                addButton(R.string.dialog_action_clear, NotificationsClickAction(this@NotificationsActivity, 2))
            }.build()
        )
    }

    /** Notifications may have been turned on in the system settings meanwhile. */
    override fun onResume() {
        super.onResume()
        // Runs on every resume, the first one included, after the superclass has resumed.
        viewModel.refreshNotificationsDisabled()
    }

}
