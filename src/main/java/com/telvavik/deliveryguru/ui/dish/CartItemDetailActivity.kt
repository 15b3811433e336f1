/*
 * Takes the dish id from the cart repository's line at that index, using 0 when the extra is
 * absent, instead of from the intent.
 */
package com.telvavik.deliveryguru.ui.dish

import com.telvavik.deliveryguru.App

/** The dish of a cart line (extra PARAM_CART_ITEM_ID, the line's index). */
class CartItemDetailActivity : ItemDetailActivity() {
    override fun itemId(): Long =
        App.instance.appComponent.cartRepository.get(intent.getLongExtra("PARAM_CART_ITEM_ID", 0)).menuItem.id
}
