/*
 * An AppCompatImageView with only the two-argument constructor that XML inflation uses; it adds no
 * behaviour of its own.
 */
package com.telvavik.deliveryguru.ui.widget.styles

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class StyledImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
