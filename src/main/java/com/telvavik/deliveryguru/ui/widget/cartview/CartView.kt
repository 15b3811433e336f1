/*
 * Stacks a centred cart icon and a counter badge in a FrameLayout. The count is refreshed from the
 * app's cart manager whenever window focus changes.
 */
package com.telvavik.deliveryguru.ui.widget.cartview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.widget.CounterView

/** The toolbar's cart button: a cart icon and the number of items in the cart. */
class CartView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /** Hidden until the first count is read. */
    private val badge = LayoutInflater.from(context).inflate(R.layout.view_cart_badge, this, false) as CounterView

    init {
        // The icon is added first, so the badge, added second, draws on top of it.
        addView(ImageView(context).apply { setImageResource(R.drawable.bottom_cart) }, LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        addView(badge)
    }

    /** Read again whenever the screen comes back, e.g. from the cart. */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Read on both gaining and losing focus, and the manager is taken from the provider on
        // every call.
        val count = App.instance.appComponent.cartManagerProvider.get().totalQuantity()
        badge.text = count.toString()
        // A count of zero hides the badge; 3 items show "3".
        badge.isVisible = count > 0
    }
}
