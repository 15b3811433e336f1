package com.telvavik.deliveryguru.ui.widget

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.databinding.ItemOrderStepsBinding
import androidx.core.content.ContextCompat as ColorCompat
import androidx.core.widget.TextViewCompat

/**
 * Four-step order progress row: icons, labels and connectors between them.
 */
class OrderStepView(context: Context, attrs: AttributeSet?): LinearLayout(context, attrs) {

    private lateinit var binding: ItemOrderStepsBinding

    private val stepArray: Array<ImageView> by lazy {
        arrayOf(binding.stepIcon1, binding.stepIcon2, binding.stepIcon3, binding.stepIcon4)
    }

    private val stepTexts: Array<TextView> by lazy {
        arrayOf(binding.stepText1, binding.stepText2, binding.stepText3, binding.stepText4)
    }

    /**
     * binding must be set before stepArray is first read, because the lazy arrays read it. All
     * icons start gray with a white tint.
     */
    init {
        val root = inflate(context, R.layout.item_order_steps, this)
        binding = ItemOrderStepsBinding.bind(root)
        stepArray.forEach {
            it.setBackgroundResource(R.drawable.oval_gray_fill)
            it.setColorFilter(ColorCompat.getColor(it.context, R.color.white), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * step indexes the four icons, so it must be 0..3. Steps only get marked active here and are
     * never reset, so a lower step later leaves higher ones active.
     */
    fun updateStep(step: Int, completed: Boolean) {
        for (i in 0..step) {
            stepArray[i].setBackgroundResource(R.drawable.oval_active_fill)
            TextViewCompat.setTextAppearance(stepTexts[i], R.style.TextAppearance_Dg_OrderStep_Active)
        }

        // Connector n and label n+1 turn active once step reaches n.
        if (step >= 1) {
            binding.stepLine1.setTextColor(ColorCompat.getColor(context, R.color.blue_light))
            TextViewCompat.setTextAppearance(binding.stepText2, R.style.TextAppearance_Dg_OrderStep_Active)
        }
        if (step >= 2) {
            binding.stepLine2.setTextColor(ColorCompat.getColor(context, R.color.blue_light))
            TextViewCompat.setTextAppearance(binding.stepText3, R.style.TextAppearance_Dg_OrderStep_Active)
        }
        if (step >= 3) {
            binding.stepLine3.setTextColor(ColorCompat.getColor(context, R.color.blue_light))
            TextViewCompat.setTextAppearance(binding.stepText4, R.style.TextAppearance_Dg_OrderStep_Active)
        }
        // An unfinished order shows the in-progress label on the last step. Its icon is step4, or
        // cart_ok_half when stepIconsPending is false.
        if (!completed) {
            binding.stepText4.setText(R.string.checkout_step_inprogress)
            binding.stepIcon4.setImageResource(R.drawable.step4)
            if (!resources.getBoolean(R.bool.stepIconsPending)) {
                binding.stepIcon4.setImageResource(R.drawable.cart_ok_half)
            }
        }
    }
}
