/*
 * Inflates one remaining-count thumbnail with a text and an image, optionally adding it to the
 * parent.
 */
package com.telvavik.deliveryguru.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telvavik.deliveryguru.R

class OrderRemainThumbnailBinding(val root: View) {
    val tvRemain: TextView = root.findViewById(R.id.tv_remain)
    val image: ImageView = root.findViewById(R.id.image)

    companion object {
        // Inflating with attach false still takes the parent's layout params but returns the
        // thumbnail itself rather than the parent; addView then attaches it when asked.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean) =
            OrderRemainThumbnailBinding(inflater.inflate(R.layout.order_remain_thumbnail, parent, false).also { if (attach) parent.addView(it) })
    }
}
