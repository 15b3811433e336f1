package com.telvavik.deliveryguru.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View.MeasureSpec
import androidx.appcompat.widget.AppCompatTextView
import com.telvavik.deliveryguru.R
import androidx.core.widget.TextViewCompat
import widgets.CounterStyle

/**
 * Pill-shaped counter badge: one character is drawn as a minWidth square, longer text grows
 * sideways only.
 */
class CounterView(context: Context, attrs: AttributeSet?): AppCompatTextView(context, attrs, 0) {

    private val minWidth: Int
    private val padding: Int

    init {
        gravity = Gravity.CENTER
        context.obtainStyledAttributes(attrs, R.styleable.counterView).run {
            minWidth = getDimensionPixelSize(R.styleable.counterView_dgCounterMinWidth, 0)
            padding = getDimensionPixelSize(R.styleable.counterView_dgCounterTextPadding, 0)
            // The attribute value indexes CounterStyle.values(), so XML values must follow the
            // enum's declaration order; without it, the counterAsFilled flag picks the style.
            val styleOrdinal = when {
                hasValue(R.styleable.counterView_dgCounterStyle) -> getInt(R.styleable.counterView_dgCounterStyle, 0)
                resources.getBoolean(R.bool.counterAsFilled) -> CounterStyle.FILLED.ordinal
                else -> CounterStyle.OUTLINED.ordinal
            }
            recycle()
            setStyle(CounterStyle.values()[styleOrdinal])
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is always fixed at minWidth. A single character also gets width minWidth, so the
        // background stays square.
        @Suppress("NAME_SHADOWING")
        val widthMeasureSpec = when {
            text.length == 1 -> MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY)
            else -> {
                // First pass measures the text alone; the second adds padding on both sides.
                // Example: measured 30 px with padding 6 px gives 42 px.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY))
                MeasureSpec.makeMeasureSpec(measuredWidth + padding * 2, MeasureSpec.EXACTLY)
            }
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY))
    }

    fun setStyle(style: CounterStyle) {
        setBackgroundResource(
            when (style) {
                CounterStyle.FILLED -> R.drawable.counter_background_filled
                CounterStyle.OUTLINED -> R.drawable.counter_background_outlined
            }
        )
        TextViewCompat.setTextAppearance(
            this,
            when (style) {
                CounterStyle.FILLED -> R.style.TextAppearance_Dg_CounterFilled
                CounterStyle.OUTLINED -> R.style.TextAppearance_Dg_CounterOutlined
            }
        )
    }
}
