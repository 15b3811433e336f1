/*
 * Routes one View click to one of many screen-specific actions, chosen by the integer handlerId
 * fixed at construction. The two untyped fields, payload and target, are cast inside each branch
 * to the types that branch expects, so whoever creates an instance must pair an id with matching
 * arguments or the click throws ClassCastException. Most branches reach the hosting fragment or
 * activity through a view holder's listener owner, then start an activity, show a dialog through
 * DialogManager, log analytics, or change views in place. Any id outside 0 through 28 falls to the
 * last branch.
 */
package renvetro

import actions.ConfirmActions
import activeorders.OrderItemViewHolder
import activeorders.OrdersAdapter
import activeorders.ScreenSection
import adapters.SingleViewAdapter
import addresspicker.AddressPickerAction
import app.callbacks.ActionConsumer as CallbackAdapter
import addresspicker.GeoRegionViewHolder
import addresspicker.RegionViewHolder
import picker.PickerMode as ShippingMode
import app.notifications.DismissAction as DialogActions
import notifications.NotificationsState as NavigationMode
import app.notifications.NotificationViewHolder
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import banners.BannerViewHolder
import banners.BannersBlock
import base.DrawerActivity
import base.DrawerView
import base.DrawerViewModelCallback
import brands.BrandItem
import callbacks.OwnerCallback
import cardlist.CardItem
import cards.CardViewHolder
import cartscreen.DiscountItem as PromoCodeItem
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.ActiveOrder
import com.telvavik.deliveryguru.data.api.models.BannerActionType
import com.telvavik.deliveryguru.data.api.models.GeoRegion
import com.telvavik.deliveryguru.data.api.models.MenuGroup
import com.telvavik.deliveryguru.data.api.models.Notification
import com.telvavik.deliveryguru.data.api.models.Profile
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.data.api.models.Restaurant
import com.telvavik.deliveryguru.data.api.models.ServiceFeeInfo
import com.telvavik.deliveryguru.data.api.models.events.Event
import com.telvavik.deliveryguru.entity.Banner
import com.telvavik.deliveryguru.entity.ItemSearchQuery
import com.telvavik.deliveryguru.entity.OrderDetails
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.entity.UiOrder
import com.telvavik.deliveryguru.ui.about.FeedbackActivity
import com.telvavik.deliveryguru.ui.addresspicker.AddressPickerActivity
import com.telvavik.deliveryguru.ui.auth.AuthActivity
import com.telvavik.deliveryguru.ui.brands.BrandsActivity
import com.telvavik.deliveryguru.ui.cards.CardsActivity
import com.telvavik.deliveryguru.ui.cart.CartActivity
import com.telvavik.deliveryguru.ui.cart.recommended.RecommendedView
import com.telvavik.deliveryguru.ui.checkout.CheckoutActivity
import com.telvavik.deliveryguru.ui.dish.ItemDetailActivity
import com.telvavik.deliveryguru.ui.editprofile.EditProfileActivity
import com.telvavik.deliveryguru.ui.events.EventsActivity
import com.telvavik.deliveryguru.ui.notifications.NotificationsActivity
import com.telvavik.deliveryguru.ui.order.OrderActivity
import com.telvavik.deliveryguru.ui.orders.OrdersActivity
import com.telvavik.deliveryguru.ui.restaurant.RestaurantActivity
import com.telvavik.deliveryguru.ui.restaurants.RestaurantsActivity
import com.telvavik.deliveryguru.ui.webview.WebViewActivity
import com.telvavik.deliveryguru.ui.widget.NavigationView
import com.telvavik.deliveryguru.ui.widget.PhoneCodeView
import com.telvavik.deliveryguru.utils.AnalyticsTracker as Analytics
import com.telvavik.deliveryguru.utils.CartChanged
import com.telvavik.deliveryguru.utils.PhoneUtils
import com.telvavik.deliveryguru.utils.ProductOpenSource
import com.telvavik.deliveryguru.utils.ShippingSwitchSource
import dialogs.DialogBuilder as AlertDialogBuilder
import dialogs.ButtonsOrientation
import dialogs.DialogManager
import errors.UnexpectedBranchException
import eventdetail.EventDialogFragment
import events.EventBannerViewHolder
import events.EventViewHolder
import feedback.ReasonItem
import groups.GroupChip
import groups.GroupChipViewHolder
import app.menu.MenuGroupViewHolder
import holders.ContextHolder
import kotlin.jvm.internal.Ref
import menu.MenuFragment
import menu.MenuItemEntry
import menu.MenuItemViewHolder
import model.Product
import widgets.NavigationSection as NavigationItem
import app.orders.OrderViewHolder
import orders.ActiveOrderViewHolder
import orders.RegionsAdapter
import pickers.DialogCallback
import recommended.RecommendedItemViewHolder
import repository.CartUpdate
import restaurantlist.RestaurantViewHolder
import search.SearchFragment
import search.SearchHistoryViewHolder
import search.SearchResultViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog as BottomDialog

// Click listener shared by many screens; handlerId picks the action to run.
class ClickDispatcher(
    @JvmField val payload: Any?,
    @JvmField val handlerId: Int,
    @JvmField val target: Any?
) : View.OnClickListener {

    /**
     * Fixes handlerId to 1 and stores the url as payload and the fragment as target, so the casts
     * in branch 1 line up without the caller choosing an id.
     */
    constructor(fragment: ItemInfoFragment, url: String?) : this(url, 1, fragment)

    /**
     * Only branch 18 uses view, forwarding it to the phone view's external listener; every other
     * branch ignores it.
     */
    override fun onClick(view: View?) {
        when (handlerId) {
        0 -> {
        // The BooleanRef belongs to the code that built this listener, so the flip below persists
        // between clicks: with element false, a click makes it true, sets the first text and shows
        // the composition view; the next click flips it back and hides the view.
        val compositionShown = payload as Ref.BooleanRef
        val f = target as ItemInfoFragment
            compositionShown.element = !compositionShown.element
            // binding!! throws NullPointerException if the fragment's binding is null when the
            // click arrives.
            f.binding!!.compositionButton.setText(if (compositionShown.element) 2131886372 else 2131886726)
            f.binding!!.compositionView.visibility = if (compositionShown.element) View.VISIBLE else View.GONE
        }
        1 -> {
            val a = target as ItemInfoFragment
            val url = payload as String?
            if (url != null && url.isNotEmpty()) {
                val imageFragment = ImageFragment()
                imageFragment.arguments = bundleOf("image_url" to url)
                a.parentFragmentManager.beginTransaction()
                        .replace(R.id.flMain, imageFragment)
                        .commit()
            }
        }
        2 -> {
            val a = payload as EditProfileActivity
            val profile = target as Profile
            val dialogManager = a.dialogManager
            val builder = AlertDialogBuilder(a, icon = 2131165457)
            builder.setMessageRes(2131886409)
            builder.addButton(2131886292, DialogActions(9))
            // Two buttons: DialogActions(9), which recurs in branches 25, 27 and the fallback, and
            // ConfirmActions built with the profile, 0 and the activity, in that order.
            builder.addButton(2131886408, ConfirmActions(profile, 0, a))
            DialogManager.show(dialogManager, builder.build())
        }
        3 -> {
            val holder = payload as EventViewHolder
            val event = target as Event
            (holder.listener as EventsActivity).openEvent(event)
        }
        4 -> {
            val holder = payload as EventBannerViewHolder
            val event = target as Event
            (holder.listener as EventsActivity).openEvent(event)
        }
        5 -> {
            val tab = (payload as GroupChipViewHolder).listener
            // Forwards the chip's value to the holder listener's onItemSelected.
            tab.onItemSelected((target as GroupChip).value)
        }
        6 -> {
            (payload as MenuGroupViewHolder).listener((target as MenuGroup).id)
        }
        7 -> {
            val orderDetails = payload as OrderDetails
            val h = target as MenuFragment
            // Picks the opposite mode: current PICKUP opens the picker in DELIVERY mode, and
            // anything else, including a null shippingType, opens it in PICKUP mode.
            val newType = if (orderDetails.shippingType == ShippingType.PICKUP) ShippingMode.DELIVERY else ShippingMode.PICKUP
            h.startActivity(AddressPickerActivity.newIntent(h.requireContext(), newType), null)
            Analytics.trackAddressPickerOpen("menu")
            // Logs the type being switched from, with null reported as DELIVERY, together with the
            // MENU source and true.
            Analytics.trackShippingTypeSwitch(orderDetails.shippingType ?: ShippingType.DELIVERY, ShippingSwitchSource.MENU, true)
        }
        8 -> {
            val g = payload as MenuItemViewHolder
            val item = target as MenuItemEntry

            val b = g.listener.owner as MenuFragment
            val context = b.requireActivity()
            val product = item.product
            val productId = product.id
            val groupId = item.group.id
            // A missing subgroup becomes -1L, so EXTRA_SUBGROUP_ID is always present in the
            // intent.
            val subgroupId = item.subgroup?.id ?: -1L
            val intent = Intent(context, ItemDetailActivity::class.java).putExtra("EXTRA_ITEM_ID", productId)
                    .putExtra("EXTRA_GROUP_ID", groupId).putExtra("EXTRA_SUBGROUP_ID", subgroupId)
                    .putExtra("EXTRA_SINGLE_ITEM", false).putExtra("EXTRA_TITLE", null as String?)
            Analytics.trackProductOpen(ProductOpenSource.MENU, product)
            // Request code 205 identifies this result in the fragment. If activity is null,
            // nothing is launched, but the open has already been tracked.
            b.activity?.startActivityForResult(intent, 205)
        }
        9 -> {
            val a = payload as ActiveOrderViewHolder
            val activeOrder = target as ActiveOrder
            // The holder's listener owner must be a ContextHolder whose context is a Context; the
            // order's status is logged before OrderActivity is started for the order id with
            // false.
            val u = a.listener.owner as ContextHolder
            val status = activeOrder.status
            Analytics.logEvent("active order opened", mapOf("status" to status))
            val context = u.context as Context
            context.startActivity(OrderActivity.newIntent(context, activeOrder.id, false))
        }
        10 -> {
            val a = payload as BannerViewHolder
            val banner = target as Banner
            val listener = a.listener
            // Position is read once, before the action type is checked, so every analytics call
            // below reports the same value.
            val position = a.bindingAdapterPosition
            val block = listener.owner as BannersBlock
            // Each path logs exactly one trackBannerClick; null type and value mark clicks that
            // launch nothing: a URL banner without actionUrl, an EVENT banner without
            // actionEntityId, or any other action type.
            when (banner.actionType) {
                BannerActionType.URL -> {
                    val rootView = block.rootView
                    val url = banner.actionUrl
                    if (url != null) {
                        Analytics.trackBannerClick(banner.id, position, BannerActionType.URL, url)
                        val context = rootView.context
                        context.startActivity(WebViewActivity.newIntent(rootView.context, url = url))
                    } else {
                        Analytics.trackBannerClick(banner.id, position, null, null)
                    }
                }
                BannerActionType.EVENT -> {
                    val eventId = banner.actionEntityId
                    if (eventId != null) {
                        Analytics.trackBannerClick(banner.id, position, BannerActionType.EVENT, eventId.toString())
                        val eventDialog = EventDialogFragment()
                        // The event id reaches the dialog under "PARAM_ID"; the dialog is shown
                        // through the block's fragmentManager with a null tag.
                        eventDialog.arguments = bundleOf("PARAM_ID" to eventId)
                        eventDialog.show(block.fragmentManager, null)
                    } else {
                        Analytics.trackBannerClick(banner.id, position, null, null)
                    }
                }
                else -> Analytics.trackBannerClick(banner.id, position, null, null)
            }
        }
        11 -> {
            val a = payload as SearchHistoryViewHolder
            val item = target as ItemSearchQuery

            val callback = a.listener
            val params = mutableMapOf("SearchHystoryString" to item.query)
            Analytics.logEvent("search history item selected", params)
            val fragment = callback.owner as SearchFragment
            // The query is written into the input and the cursor is moved to its end, then a
            // search runs with a null product and the query, a null query becoming "".
            fragment.binding!!.searchInput.setText(item.query)
            val searchInput = fragment.binding!!.searchInput
            searchInput.setSelection(fragment.binding!!.searchInput.length())
            fragment.searcher.search(null, item.query ?: "")
        }
        12 -> {
            val a = payload as SearchResultViewHolder
            val item = target as Product
            val fragment = a.adapter.fragment
            // Unlike branch 11, this passes the tapped product and reuses whatever text is already
            // in the search input.
            fragment.searcher.search(item, fragment.binding!!.searchInput.text.toString())
        }
        13 -> {
            val a = payload as NotificationViewHolder
            val notification = target as Notification

            val listener = a.listener
            // The notification's link is handed to WebViewActivity unchanged.
            val link = notification.link
            val activity = listener.owner as NotificationsActivity
            activity.startActivity(WebViewActivity.newIntent(activity, url = link))
        }
        14 -> {
            val holder = payload as OrderItemViewHolder
            val order = target as UiOrder
            val section = holder.listener.owner as ScreenSection
            // The order is hidden through the section first; the adapter list is then patched
            // locally instead of being reloaded.
            section.hideOrder(order.order.id)
            val adapter = section.adapter as OrdersAdapter
            val id = order.order.id
            // drop the hidden order from the list
            val index = adapter.items.indexOfFirst { it.order.id == id }
            // indexOfFirst gives -1 when no item has this id, so nothing is removed and no notify
            // is sent.
            if (index >= 0) {
                // The list minus operator builds a new list without the first equal element.
                // Example: three items, tap the second, index is 1, two items remain and
                // notifyItemRemoved(1) animates the removal.
                adapter.items = adapter.items - adapter.items[index]
                adapter.notifyItemRemoved(index)
            }
            (section.container as ViewGroup).visibility = if (adapter.items.size > 0) View.VISIBLE else View.GONE
        }
        15 -> {
            // Here the roles are swapped compared with the other branches: payload is the callback
            // and target is the view holder that carries the order.
            val a = payload as OwnerCallback
            val item = (target as OrderViewHolder).item
            val order = item.order
            val activity = a.owner as OrdersActivity
            val id = order.id
            val extras = activity.intent.extras
            // Request code 2 identifies the result in OrdersActivity; PARAM_FROM_BRANDS_LIST is
            // copied from this activity's own intent, and missing extras count as false.
            activity.startActivityForResult(
                    OrderActivity.newIntent(activity, id,
                            fromBrandsList = extras?.getBoolean("PARAM_FROM_BRANDS_LIST") ?: false), 2)
        }
        16 -> {
            val a = payload as RestaurantViewHolder
            val restaurant = target as Restaurant
            val activity = a.listener.owner as RestaurantsActivity
            // Opens RestaurantActivity with the restaurant id under "PARAM_RESTAURANT_ID".
            val intent = Intent(activity, RestaurantActivity::class.java).putExtra("PARAM_RESTAURANT_ID", restaurant.id)
            activity.startActivity(intent)
        }
        17 -> {
                val navigationView = payload as NavigationView
                val item = target as NavigationItem
                val listener = navigationView.listener
                // With no listener set, the click does nothing and the drawer stays open.
                if (listener != null) {
                    val activity = (listener as CallbackAdapter).delegate as DrawerActivity
                    // Drawers close before any route is taken, including routes that end up
                    // launching nothing.
                    activity.drawerLayout.closeDrawers()
                    when (item.ordinal) {
                        // For these ordinals the launch is skipped when the intent targets the
                        // activity already shown; an intent without a component gives a null class
                        // name, which never matches, so it launches.
                        0, 1, 2, 4 -> {
                            val intent = activity.intentFor(item)
                            val component = intent.component
                            if (component?.className != activity.javaClass.name) {
                                activity.activityLauncher.launch(intent)
                            }
                        }
                        // Ordinal 3 does nothing inside a WebViewActivity; elsewhere it shows
                        // loading, fetches the support link on the io scheduler and delivers the
                        // result on the main thread.
                        3 -> if (activity.javaClass != WebViewActivity::class.java) {
                            val viewModel = activity.drawerViewModel
                            (viewModel.view as DrawerView).showLoading()
                            val observer = viewModel.repository.fetchSupportLink()
                                    .subscribeOn(viewModel.schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            CallbackAdapter(28, DrawerViewModelCallback(viewModel, 0)),
                                            CallbackAdapter(29, DrawerViewModelCallback(viewModel, 1)))
                            // The subscription is kept in the view model's disposables, which hold
                            // it for as long as they are not cleared.
                            viewModel.disposables.add(observer)
                        }
                        // Ordinal 5 adds IS_NEWS true and starts directly, without the
                        // same-activity check used for 0, 1, 2 and 4.
                        5 -> {
                            val intent = activity.intentFor(item)
                            intent.putExtra("IS_NEWS", true)
                            activity.startActivity(intent)
                        }
                        6 -> activity.startActivity(activity.intentFor(item))
                        7 -> {
                            // Authorized users go straight to their profile; others are sent to
                            // AuthActivity with request code 110.
                            if (activity.authRepository.isAuthorized()) {
                                activity.openProfile()
                            } else {
                                activity.startActivityForResult(Intent(activity, AuthActivity::class.java), 110)
                            }
                        }
                        8 -> {
                            // Notifications opened from the drawer carry DRAWER under
                            // "PARAM_NAVIGATION_MODE".
                            val mode = NavigationMode.DRAWER
                            val intent = Intent(activity, NotificationsActivity::class.java)
                                    .putExtra("PARAM_NAVIGATION_MODE", mode)
                            activity.startActivity(intent)
                        }
                        else -> throw UnexpectedBranchException(5)
                    }
                }
            }
        18 -> {
                val context = payload as Context
                val phoneCodeView = target as PhoneCodeView
                // The keyboard is shown for the phone view with flags 0, then the original click
                // is forwarded to the external listener when one is set.
                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(phoneCodeView, 0)
                phoneCodeView.externalClickListener?.onClick(view)
            }
        19 -> {
            val a = payload as FeedbackActivity
            val b = target as ReasonItem
            // Swaps the reasons list for the feedback form with a fade-in; the reason's title must
            // be a TextView, because its text is copied into the reason field before the comment
            // field takes focus.
            a.binding.reasonsContainer.visibility = View.GONE
            a.binding.feedbackContainer.visibility = View.VISIBLE
            a.binding.feedbackContainer.startAnimation(a.fadeInAnimation)
            a.binding.reason.setText((b.title as TextView).text)
            a.binding.comment.requestFocus()
            a.setTitle(2131886338)
        }
        20 -> {
            val a = payload as AddressPickerActivity
            val item = target as ArrayList<*>
            // The address sheet collapses only in DELIVERY mode; the restaurant card is hidden in
            // every mode.
            if (a.shippingMode == ShippingMode.DELIVERY)
                a.addressBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            a.restaurantCard.hide()
            // Half the root height sizes both the list and the sheet's peek: a root 1600 pixels
            // tall gives 800 for each.
            val peekHeight = a.binding.rootLayout.height / 2
            val dialog = AddressPickerAction(a, 1)
            val scheduledOrderPickerView = BottomDialog(a)
            val orderPointView = LayoutInflater.from(a).inflate(2131493126, null) as RecyclerView
            orderPointView.layoutManager = LinearLayoutManager(a)
            val addScheduledPoint = LayoutInflater.from(a).inflate(2131493127, null)
            val btnScheduledDelivery = SingleViewAdapter(addScheduledPoint)
            val controller = DialogCallback(scheduledOrderPickerView, 12, dialog)
            // The list shows the single header view first and then the regions from target, each
            // region click handled through DialogCallback with code 12.
            orderPointView.adapter = ConcatAdapter(btnScheduledDelivery, RegionsAdapter(item, controller))

            scheduledOrderPickerView.setContentView(orderPointView)
            // The parent exists only after setContentView, so the behavior lookup must follow it.
            val parent = orderPointView.parent as View
            val behavior = BottomSheetBehavior.from(parent)
            // A view inflated with a null root has no layout params until it is added, which
            // setContentView has just done.
            orderPointView.layoutParams.height = peekHeight
            behavior.peekHeight = peekHeight
            DialogManager.show(a.dialogManager, scheduledOrderPickerView)
        }
        21 -> {
                val a = payload as GeoRegionViewHolder
                val region = target as GeoRegion
                // Both region branches hand the region to the holder's own onClick.
                a.onClick(region)
            }
        22 -> {
                val a = payload as RegionViewHolder
                val region = target as Region
                a.onClick(region)
            }
        // Places a call to the region's phone number through PhoneUtils, using the DrawerActivity
        // from payload.
        23 -> PhoneUtils.call(payload as DrawerActivity, (target as Region).phone)
        24 -> {
                val a = payload as BrandsActivity
                val shipping = target as BrandItem
                // Opens the brand carried by the item, passing true.
                a.openBrand(shipping.brand, true)
            }
        25 -> {
            val a = payload as CardViewHolder
            val card = target as CardItem
            val activity = a.listener.owner as CardsActivity
            // The message depends on isBankCard; the confirm button gets ConfirmActions built with
            // the activity, 8 and the card, an argument order different from branch 2.
            val title = if (card.isBankCard) 2131886196 else 2131886274
            val dialogManager = activity.dialogManager
            val builder = AlertDialogBuilder(activity)
            builder.icon = 2131165421
            builder.setMessageRes(title)
            builder.addButton(2131886292, DialogActions(9))
            builder.addButton(2131886581, ConfirmActions(activity, 8, card))
            DialogManager.show(dialogManager, builder.build())
        }
        26 -> {
            val a = payload as CartActivity
            val cartItem = target as PromoCodeItem

            val cartRepository = a.cartManager.repository
            val code = cartItem.code
            // The promo code is sent with 0, and only then is CartChanged pushed on the changes
            // subject, so subscribers hear of the change after the update call.
            cartRepository.update(CartUpdate(code, 0))
            cartRepository.changes.onNext(CartChanged)
        }
        27 -> {
            val a = payload as CartActivity
            val serviceFee = target as ServiceFeeInfo
            val dialogManager = a.dialogManager
            val builder = AlertDialogBuilder(a)
            // Info dialog with vertical buttons, the fee's name and description, and a single
            // button.
            builder.orientation = ButtonsOrientation.VERTICAL
            builder.icon = 2131165435
            builder.title = serviceFee.name
            builder.message = serviceFee.description
            builder.addButton(2131886581, DialogActions(9))
            DialogManager.show(dialogManager, builder.build())
        }
        28 -> {
            val a = payload as RecommendedItemViewHolder
            val product = target as Product
            val recommendedView = a.listener.owner as RecommendedView
            val context = recommendedView.context
            val intent = ItemDetailActivity.newIntent(context, product.id, null)
            // CLEAR_TOP together with NEW_TASK; NEW_TASK is what lets startActivity run from a
            // view context that may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            recommendedView.context.startActivity(intent)
        }
        else -> {
            // Any handlerId not matched above, including negative values or values above 28, lands
            // here and requires a CheckoutActivity and a ServiceFeeInfo; it shows the same dialog
            // as branch 27.
            val a = payload as CheckoutActivity
            val serviceFee = target as ServiceFeeInfo
            val dialogManager = a.dialogManager
            val builder = AlertDialogBuilder(a)
            builder.orientation = ButtonsOrientation.VERTICAL
            builder.icon = 2131165435
            builder.title = serviceFee.name
            builder.message = serviceFee.description
            builder.addButton(2131886581, DialogActions(9))
            DialogManager.show(dialogManager, builder.build())
        }
        }
    }
}
