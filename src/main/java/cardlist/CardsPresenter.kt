/*
 * Loads the saved payment bindings, stores them in AppPreferences and deletes one card or SBP
 * binding through the matching API call. After a delete succeeds, the stored bindings and the
 * saved order details are edited in place rather than reloaded, and the view drops the row. Every
 * subscription goes into the presenter's disposables, so a detach cancels it.
 */
package cardlist

import base.BasePresenter
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.AppSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import network.Api

/** Saved cards screen: loads the cards and SBP bindings and deletes them on the server. */
class CardsPresenter @Inject constructor(private val api: Api) : BasePresenter<CardsView>() {

    fun loadCards() {
        view?.showLoading()
        disposables.add(
            api.cards().subscribeOn(AppSchedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Checkout and the payment method screen read the saved bindings from here.
                    AppPreferences.userPaymentBindings = it
                    view?.showCards(it)
                }, { view?.showError(it) })
        )
    }

    fun removeBinding(card: CardItem) {
        // isBankCard picks both the endpoint and the key: the card id for a bank card, the
        // bindingId for an SBP binding.
        val call = if (card.isBankCard) api.deleteCard(card.id) else api.deleteSbpBinding(card.bindingId)
        disposables.add(
            call.subscribeOn(AppSchedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val bindings = AppPreferences.userPaymentBindings
                    AppPreferences.userPaymentBindings =
                        bindings.copy(cards = bindings.cards.filterNot { it.id == card.id }, sbpBindings = bindings.sbpBindings.filterNot { it.id == card.id })
                    // A deleted binding must not stay chosen for the next order.
                    val details = AppPreferences.orderDetails
                    if (details.card?.id == card.id) details.card = null
                    if (details.sbpBinding?.id == card.id) details.sbpBinding = null
                    // Assigned back so the cleared choice is written through AppPreferences.
                    AppPreferences.orderDetails = details
                    // The view finds the row by bindingId, not by id.
                    view?.removeBinding(card.bindingId)
                }, { view?.showErrorSnackBar(it) })
        )
    }
}
