/*
 * Wraps an inflated order-steps view that has four step icons and texts but only three line views,
 * each found by id. Every one of the eleven ids must exist, since the fields are non-null. The
 * line views are typed as TextView, so the layout must declare them as TextView or a subclass.
 */
package com.telvavik.deliveryguru.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.telvavik.deliveryguru.R

class ItemOrderStepsBinding(val root: View) {
    val stepIcon1: ImageView = root.findViewById(R.id.step_icon_1)
    val stepIcon2: ImageView = root.findViewById(R.id.step_icon_2)
    val stepIcon3: ImageView = root.findViewById(R.id.step_icon_3)
    val stepIcon4: ImageView = root.findViewById(R.id.step_icon_4)
    val stepText1: TextView = root.findViewById(R.id.step_text_1)
    val stepText2: TextView = root.findViewById(R.id.step_text_2)
    val stepText3: TextView = root.findViewById(R.id.step_text_3)
    val stepText4: TextView = root.findViewById(R.id.step_text_4)
    val stepLine1: TextView = root.findViewById(R.id.step_line_1)
    val stepLine2: TextView = root.findViewById(R.id.step_line_2)
    val stepLine3: TextView = root.findViewById(R.id.step_line_3)

    companion object {
        fun bind(view: View) = ItemOrderStepsBinding(view)
    }
}
