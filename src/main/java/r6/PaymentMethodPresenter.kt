/*
 * load waits for the profile, the region and the saved cards together and hands the first two to
 * the view; an error from any of them shows the toast instead. removeCard and removeSbpBinding
 * send their delete request. Only after it succeeds do they drop the matching entries from the
 * stored bindings and the order details, then remove the row.
 */
package r6

import base.BasePresenter
import com.telvavik.deliveryguru.data.api.models.PaymentBinding
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.AppSchedulers
import editprofile.callbacks.ResponseHandler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import javax.inject.Inject
import network.Api
import repository.ProfileRepository
import repository.RegionRepository

/** Payment method screen: the profile and region the methods depend on, and removal of saved bindings. */
class PaymentMethodPresenter @Inject constructor(
    private val api: Api,
    private val profileRepository: ProfileRepository,
    private val regionRepository: RegionRepository,
) : BasePresenter<PaymentMethodsView>() {

    fun load() {
        disposables.add(
            // The saved cards are fetched with them, so the card list shows without the cards screen opened first.
            Single.zip(profileRepository.get(), regionRepository.get(), api.cards().map { ResponseHandler(27)(it) }) { profile, region, _ -> profile to region }
                .subscribeOn(AppSchedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (profile, region) -> view?.showPaymentMethods(profile, region) }, { view?.showErrorToast() })
        )
    }

    fun removeCard(id: String) = remove(api.deleteCard(id), id)

    fun removeSbpBinding(id: String) = remove(api.deleteSbpBinding(id), id)

    /** [id] is the row's binding id; the stored bindings and a chosen one in the order drop it too. */
    private fun remove(call: Completable, id: String) {
        disposables.add(
            call.subscribeOn(AppSchedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                val bindings = AppPreferences.userPaymentBindings
                // An entry matches on either its id or its bindingId, so removal finds it
                // whichever one the row carries.
                val matches = { b: PaymentBinding -> b.id == id || b.bindingId == id }
                AppPreferences.userPaymentBindings =
                    bindings.copy(cards = bindings.cards.filterNot(matches), sbpBindings = bindings.sbpBindings.filterNot(matches))
                val details = AppPreferences.orderDetails
                // A chosen card or SBP binding in the order that matches is cleared, and the
                // details are written back either way.
                if (details.card?.let(matches) == true) details.card = null
                if (details.sbpBinding?.let(matches) == true) details.sbpBinding = null
                AppPreferences.orderDetails = details
                view?.removeCardView(id)
            }, { view?.showErrorToast() })
        )
    }
}
