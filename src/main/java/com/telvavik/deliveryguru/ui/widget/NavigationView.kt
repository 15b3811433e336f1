package com.telvavik.deliveryguru.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.databinding.DgNavigationItemBinding
import com.telvavik.deliveryguru.utils.AppPreferences
import insets.EdgeToEdgeHelper
import renvetro.ClickDispatcher
import widgets.NavigationEntry
import widgets.NavigationListener
import widgets.NavigationSection

/**
 * Bottom bar whose items, and their order, come from AppPreferences.navigationItems rather than
 * from the layout.
 */
class NavigationView(context: Context, attrs: AttributeSet?): LinearLayout(context, attrs, 0, 0) {

    private var notificationBadge: AppCompatImageView? = null

    var listener: NavigationListener? = null

    /**
     * Runs after the XML children exist, so the items_layout container can be found here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        // Keys are the ids stored in navigationItems. Ids with no entry are dropped, and a null
        // list leaves the bar empty.
        val entries = mutableMapOf<String, NavigationEntry>()
        entries["menu"] = NavigationEntry(R.drawable.bottom_menu, R.string.bottom_bar_menu, NavigationSection.MENU)
        entries["orders"] = NavigationEntry(R.drawable.bottom_cart, R.string.bottom_bar_cart, NavigationSection.ORDERS)
        // In single-restaurant mode the same slot and section keep their place but show the
        // settings title.
        val resaurantResId = when {
            AppPreferences.isSingleRestaurant -> R.string.bottom_bar_settings
            else -> R.string.bottom_bar_restaurants
        }
        entries["restaurants"] = NavigationEntry(R.drawable.bottom_restaurants, resaurantResId, NavigationSection.RESTAURANTS)
        entries["delivery_rules"] = NavigationEntry(R.drawable.bottom_delivery_rules, R.string.bottom_bar_delivery_rules, NavigationSection.DELIVERY_RULES)
        entries["news"] = NavigationEntry(R.drawable.bottom_news, R.string.bottom_bar_news, NavigationSection.NEWS)
        entries["app_info"] = NavigationEntry(R.drawable.dg_grayphone_half, R.string.app_info_title, NavigationSection.APP_INFO)
        entries["promoactions"] = NavigationEntry(R.drawable.bombonera, R.string.actions, NavigationSection.ACTIONS)
        entries["profile"] = NavigationEntry(R.drawable.bottom_profile, R.string.profile_title, NavigationSection.PROFILE)
        entries["push_notifications"] = NavigationEntry(R.drawable.bottom_notifications, R.string.push_notifications, NavigationSection.NOTIFICATIONS)


        val actualItems = AppPreferences.navigationItems?.items ?: listOf()
        actualItems
            .mapNotNull { entries[it] }
            .forEach { entry ->
                val kind = entry.kind
                val iconRes = entry.iconRes
                val titleRes = entry.titleRes
                val holder = findViewById<ViewGroup>(R.id.items_layout)
                // Inflated with attachToRoot false and added by hand, so the item gets the
                // holder's layout params and its binding can be built from the view.
                val view = LayoutInflater.from(context).inflate(R.layout.dg_navigation_item, holder, false)
                holder.addView(view)
                val binding = DgNavigationItemBinding.bind(view)
                binding.bottomIcon.setImageResource(iconRes)
                binding.bottomText.setText(titleRes)
                // Without icons the icon is removed and the title gets a 16 dp start margin in its
                // place.
                if (!context.resources.getBoolean(R.bool.bottom_bar_icons)) {
                    binding.bottomIcon.visibility = View.GONE
                    val lp = (binding.bottomText.layoutParams as MarginLayoutParams)
                    lp.marginStart = EdgeToEdgeHelper.dpToPx(16)
                    binding.bottomText.layoutParams = lp
                }
                binding.bottomText.isAllCaps = context.resources.getBoolean(R.bool.bottom_bar_allcaps)
                binding.root.setOnClickListener(ClickDispatcher(this, 17, kind))
                // Only the notifications item has a badge. If it is not listed,
                // setHasUnreadNotifications does nothing; if listed twice, the last one is used.
                if (kind == NavigationSection.NOTIFICATIONS) {
                    notificationBadge = binding.imageView
                }
            }
    }

    /** The launcher's drawer is inflated before the first startup lists the items; they are added once it has. */
    fun addItemsIfEmpty() {
        if (findViewById<ViewGroup>(R.id.items_layout).childCount == 0) onFinishInflate()
    }

    fun setHasUnreadNotifications(hasUnreadNotifications: Boolean) {
        notificationBadge?.isVisible = hasUnreadNotifications
    }

}
