package com.telvavik.deliveryguru.ui.widget

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.FrameLayout
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.databinding.SmsCodeBinding
import renvetro.ClickDispatcher

/**
 * Four-digit code entry that takes key events itself and draws them into the CodeDigitView cells.
 */
class PhoneCodeView(context: Context, attrs: AttributeSet?): FrameLayout(context, attrs, 0) {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    private val digitViews: List<CodeDigitView>
    private var clearPending = false
    private var lastKeyTime = 0L
    private var code = ""

    var codeChangeListener: (() -> Unit)? = null
    var externalClickListener: OnClickListener? = null
    val text: String get() = code

    init {
        val binding = SmsCodeBinding.bind(inflate(context, R.layout.sms_code, this))
        setFocusable(true)
        setFocusableInTouchMode(true)
        setOnClickListener(ClickDispatcher(context, 18, this))
        digitViews = listOf(binding.codeDigit1, binding.codeDigit2, binding.codeDigit3, binding.codeDigit4)
    }

    /**
     * Children never receive touches, so any tap reaches this view's click listener.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

    fun updateDigits() {
        for (i in 0 until 4) {
            digitViews[i].text = code.getOrNull(i)?.toString() ?: ""
        }
        // The cursor sits on the first empty cell. With four or more characters no cell shows it.
        val position = code.length
        digitViews.forEachIndexed { index, view ->
            view.cursorEnabled = position == index
        }
        requestFocus()
    }

    /**
     * Every key event is consumed. Only presses count, and those arriving within 50 ms of the last
     * handled one are ignored.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        if (event.action == KeyEvent.ACTION_DOWN && lastKeyTime + 50 <= System.currentTimeMillis()) {
            lastKeyTime = System.currentTimeMillis()
            if (clearPending) {
                clearPending = false
                code = ""
            }
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (code.isNotEmpty()) {
                    code = code.substring(0, code.length - 1)
                }
            } else {
                // Non-digit keys append nothing but still refresh the cells and call
                // codeChangeListener.
                val r = when (keyCode) {
                    KeyEvent.KEYCODE_0 -> "0"
                    KeyEvent.KEYCODE_1 -> "1"
                    KeyEvent.KEYCODE_2 -> "2"
                    KeyEvent.KEYCODE_3 -> "3"
                    KeyEvent.KEYCODE_4 -> "4"
                    KeyEvent.KEYCODE_5 -> "5"
                    KeyEvent.KEYCODE_6 -> "6"
                    KeyEvent.KEYCODE_7 -> "7"
                    KeyEvent.KEYCODE_8 -> "8"
                    KeyEvent.KEYCODE_9 -> "9"
                    else -> ""
                }
                code += r
            }
            // Caps the code at four digits; extra key presses are dropped.
            if (code.length > 4) {
                code = code.substring(0, 4)
            }
            updateDigits()
            codeChangeListener?.invoke()
        }
        return true
    }

    /**
     * Numeric keyboard with a Done action. BaseInputConnection with fullEditor false makes the
     * keyboard send key events, which arrive in dispatchKeyEvent.
     */
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE
        return BaseInputConnection(this, false)
    }

    /**
     * Not trimmed here: only the first four characters are shown, and text returns the whole
     * string.
     */
    fun setCode(code: String) {
        this.code = code
        updateDigits()
    }
}
