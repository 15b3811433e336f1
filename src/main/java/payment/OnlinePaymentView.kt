/*
 * Callbacks through which a presenter drives the online payment screen: loading state, the card
 * payment form, the received order and payment status, and errors shown inline or in a dialog.
 */
package payment

import base.MvpView
import com.telvavik.deliveryguru.data.api.models.CardPaymentInfoResponse
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.data.api.models.PaymentStatusResponse

interface OnlinePaymentView : MvpView {
    fun showLoading()
    fun hideLoading()
    fun loadPaymentForm(cardPaymentInfoResponse: CardPaymentInfoResponse)
    fun onOrderReceived(order: Order)
    fun onError(throwable: Throwable)
    fun showErrorDialog(throwable: Throwable)
    fun onPaymentStatusReceived(paymentStatusResponse: PaymentStatusResponse)
}
