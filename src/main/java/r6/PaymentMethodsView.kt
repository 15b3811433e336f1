/*
 * Screen callbacks: payment methods for a profile and region, removal of a binding's row, and
 * errors.
 */
package r6

import base.MvpView
import com.telvavik.deliveryguru.data.api.models.Profile
import com.telvavik.deliveryguru.data.api.models.Region

interface PaymentMethodsView : MvpView {
    fun showPaymentMethods(profile: Profile, region: Region)
    fun removeCardView(bindingId: String)
    fun showErrorToast()
}
