/*
 * Wraps an existing navigation item view, finding its bottom icon, bottom text and image children
 * by id; all three must exist.
 */
package com.telvavik.deliveryguru.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.telvavik.deliveryguru.R

class DgNavigationItemBinding(val root: View, val bottomIcon: ImageView, val bottomText: TextView, val imageView: AppCompatImageView) {
    companion object {
        fun bind(view: View) = DgNavigationItemBinding(view, view.findViewById(R.id.bottom_icon), view.findViewById(R.id.bottom_text),
            view.findViewById(R.id.image_view))
    }
}
