/*
 * Inflates one order thumbnail whose root is the image itself.
 */
package com.telvavik.deliveryguru.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.telvavik.deliveryguru.R

class OrderThumbnailBinding(val root: ImageView) {
    companion object {
        /**
         * Layout params come from parent, the view itself is returned, and the cast needs an
         * ImageView as the top element.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean) =
            OrderThumbnailBinding(inflater.inflate(R.layout.order_thumbnail, parent, false).also { if (attach) parent.addView(it) } as ImageView)
    }
}
