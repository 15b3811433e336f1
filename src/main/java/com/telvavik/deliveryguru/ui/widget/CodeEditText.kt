/*
 * An AppCompatEditText with only the two-argument constructor that XML inflation uses; it adds
 * nothing of its own.
 */
package com.telvavik.deliveryguru.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class CodeEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
