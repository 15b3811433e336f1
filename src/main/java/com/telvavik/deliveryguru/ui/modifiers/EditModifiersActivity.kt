/*
 * Screen for choosing the option groups of one dish, opened either for an existing cart item or
 * for a menu item id. onCreate reads the id extras: a cart item id is looked up in CartRepository
 * and shown at once, while a menu item id is handed to the presenter. The ModifiersView callback
 * onItemSelected shows an item with no cart item. showMenuItem records the current selection,
 * fills the title and the ModifiersListController, and switches between the select button and the
 * not-available notice.
 */
package com.telvavik.deliveryguru.ui.modifiers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.session.BundleHelper
import android.view.View
import base.BaseActivity
import cart.CartItem
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.databinding.ActivityModifiersBinding
import dagger.hilt.android.AndroidEntryPoint
import insets.setupEdgeToEdgeInsets
import javax.inject.Inject
import menu.ModifierMenuItem
import modifiers.ModifiersActivityListener
import modifiers.ModifiersListController
import modifiers.ModifiersPresenter
import modifiers.ModifiersView
import widgets.ScrollHelper
import repository.CartRepository

@AndroidEntryPoint
class EditModifiersActivity : BaseActivity(), ModifiersView {

    @Inject
    lateinit var presenter: ModifiersPresenter
    @Inject
    lateinit var cartRepository: CartRepository

    private lateinit var binding: ActivityModifiersBinding
    internal lateinit var modifiersListController: ModifiersListController
    /**
     * Set together with selectedMenuItem, and only by showMenuItem; it stays null until that runs,
     * and is reset to null whenever a menu item arrives through onItemSelected.
     */
    internal var selectedCartItem: CartItem? = null
    internal var selectedMenuItem: ModifierMenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityModifiersBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.root.setupEdgeToEdgeInsets(false)
        toolbar.setNavigationIcon(R.drawable.ic_left)
        ScrollHelper(this, binding.cartItem.root, binding.root)

        modifiersListController = ModifiersListController(
            binding.header,
            ModifiersActivityListener(this)
        )

        // Skipped when the extras or the key are missing; if both ids were passed, this block runs
        // first, so the cart item is shown before the presenter is bound with the menu item id.
        intent.extras?.let { BundleHelper.getLongOrNull(it, PARAM_CART_ITEM_ID) }?.also { cartItemId ->
            val cartItem = cartRepository.get(cartItemId.toLong())
            showMenuItem(cartItem, cartItem.menuItem)
        }

        intent.extras?.let { BundleHelper.getLongOrNull(it, PARAM_MENU_ITEM_ID) }?.also { menuItemId ->
            presenter.bind(menuItemId.toLong())
        }

        binding.cartItem.cartButton.apply {
            setText(getString(R.string.action_select))
            setClickListener(ModifiersActivityListener(this@EditModifiersActivity))
        }
    }

    fun showMenuItem(cartItem: CartItem?, menuItem: ModifierMenuItem) {
        selectedCartItem = cartItem
        selectedMenuItem = menuItem

        binding.productTitle.text = menuItem.title

        modifiersListController.bind(cartItem, menuItem)

        binding.cartItem.cartButton.apply {
            // The button and the notice never show together: for an unavailable item the button is
            // GONE and notAvailable is VISIBLE, and otherwise the reverse.
            visibility = if (!menuItem.unavailable) View.VISIBLE else View.GONE
        }
        binding.cartItem.notAvailable.visibility =
            if (menuItem.unavailable) View.VISIBLE else View.GONE
    }

    override fun onItemSelected(menuItem: ModifierMenuItem) {
        showMenuItem(null, menuItem)
    }

    companion object {

        /**
         * Both keys are read back as longs in onCreate; addDish only ever puts PARAM_MENU_ITEM_ID.
         */
        const val PARAM_CART_ITEM_ID = "PARAM_CART_ITEM_ID"
        const val PARAM_MENU_ITEM_ID = "PARAM_MENU_ITEM_ID"

        /** A dish with option groups is added by this screen once they are chosen; [add] adds any other at once. */
        fun addDish(context: Context, menuItemId: Long, modifierGroupIds: String?, add: () -> Unit) =
            if (modifierGroupIds.isNullOrEmpty()) add()
            else context.startActivity(Intent(context, EditModifiersActivity::class.java).putExtra(PARAM_MENU_ITEM_ID, menuItemId))

    }

}
