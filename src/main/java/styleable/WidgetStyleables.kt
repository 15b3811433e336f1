package styleable

import com.telvavik.deliveryguru.R

/** R.styleable stand-in: each array lists attr ids in the index order the widgets read. */
object WidgetStyleables {
    val counterView: IntArray get() = intArrayOf(R.attr.dgCounterMinWidth, R.attr.dgCounterStyle, R.attr.dgCounterTextPadding)
    val paymentMethodButton: IntArray get() = intArrayOf(R.attr.dgPaymentIcon, R.attr.dgPaymentTitle)
}
