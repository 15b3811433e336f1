/*
 * Inflates the orders pager, whose root must be a ViewPager2, and adds it to parent only when
 * attach is true and parent is not null.
 */
package com.telvavik.deliveryguru.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.telvavik.deliveryguru.R

class ViewpagerOrdersBinding(val root: ViewPager2) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ViewpagerOrdersBinding {
            val view = inflater.inflate(R.layout.viewpager_orders, parent, false) as ViewPager2
            if (attach) parent?.addView(view)
            return ViewpagerOrdersBinding(view)
        }
    }
}
