/*
 * Builds a centred screen in code from two intent extras, the order id and a delivery duration,
 * with one button that closes it.
 */
package com.telvavik.deliveryguru.ui.checkout

import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import base.BaseActivity
import com.telvavik.deliveryguru.R
import java.util.concurrent.TimeUnit

/** "Order accepted": the order number and, when known, the expected delivery time (ms, 0 = unknown). */
class CheckoutSuccessActivity : BaseActivity() {
    override val titleResId: Int get() = R.string.checkout_success_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val orderId = intent.getLongExtra("PARAM_ORDER_ID", 0L)
        // Counts whole minutes, truncated: 150000 ms gives 2. Anything under 60000 ms, including
        // the default 0 when the extra is absent, gives 0 and so the unknown label.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(intent.getLongExtra("PARAM_DELIVERY_TIME", 0L)).toInt()
        val time = if (minutes > 0) getString(R.string.common_checkout_delivery_average_label, minutes)
        else getString(R.string.common_checkout_delivery_average_unknown_label)
        val text = TextView(this).apply {
            gravity = Gravity.CENTER
            // The order line and the time line are joined by a newline in one TextView; an absent
            // order id shows as 0.
            text = getString(R.string.checkout_success_order, orderId) + "\n" + time
        }
        val done = Button(this).apply {
            setText(R.string.common_ok_text)
            setOnClickListener { finish() }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(text)
            addView(done)
        })
    }
}
