/*
 * Wraps an existing code entry view, finding its four digit views by id in matching order, from
 * code_digit_1 as codeDigit1 through code_digit_4 as codeDigit4.
 */
package com.telvavik.deliveryguru.databinding

import android.view.View
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.widget.CodeDigitView

class SmsCodeBinding(val root: View, val codeDigit1: CodeDigitView, val codeDigit2: CodeDigitView, val codeDigit3: CodeDigitView, val codeDigit4: CodeDigitView) {
    companion object {
        fun bind(view: View) = SmsCodeBinding(view, view.findViewById(R.id.code_digit_1), view.findViewById(R.id.code_digit_2),
            view.findViewById(R.id.code_digit_3), view.findViewById(R.id.code_digit_4))
    }
}
