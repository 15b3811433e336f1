package com.telvavik.deliveryguru.ui.widget.cartview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R

/** The toolbar's cart button: a cart icon and the number of items in the cart. */
class CartView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val badge = TextView(context)

    init {
        addView(ImageView(context).apply { setImageResource(R.drawable.bottom_cart) }, LayoutParams(-2, -2, Gravity.CENTER))
        badge.setBackgroundResource(R.color.accent)
        addView(badge, LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
    }

    /** Read again whenever the screen comes back, e.g. from the cart. */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        val count = App.instance.appComponent.cartManagerProvider.get().totalQuantity()
        badge.text = count.toString()
        badge.isVisible = count > 0
    }
}
