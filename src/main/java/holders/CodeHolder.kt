package holders

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.doAfterTextChanged
import com.telvavik.deliveryguru.ui.widget.CodeEditText
import com.telvavik.deliveryguru.ui.widget.PhoneCodeView

/** The code field: kind 27 PhoneCodeView, 28 CodeEditText; kind 21 has no field and only attaches. */
class CodeHolder(val type: Int, val view: View? = null) {
    fun setCode(code: String) {
        when (type) {
            27 -> (view as PhoneCodeView).setCode(code)
            28 -> (view as CodeEditText).setText(code)
        }
    }

    fun reset() = setCode("")

    fun setOnCodeChanged(listener: (String) -> Unit) {
        when (type) {
            27 -> (view as PhoneCodeView).codeChangeListener = { listener(view.text) }
            28 -> (view as CodeEditText).doAfterTextChanged { listener(it.toString()) }
        }
    }

    /** Keeps view (the bottom button block) above the keyboard by lifting it by the keyboard's height. */
    fun attach(activity: Activity, view: View, consume: Boolean, extra: Any?) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            v.translationY = -insets.getInsets(WindowInsetsCompat.Type.ime()).bottom.toFloat()
            if (consume) WindowInsetsCompat.CONSUMED else insets
        }
    }

    companion object {
        const val CODE_LENGTH = 4
    }
}
