/*
 * removeBinding gets the bindingId of the row that was deleted.
 */
package cardlist

import base.MvpView
import com.telvavik.deliveryguru.data.api.models.CardsResponse

interface CardsView : MvpView {
    fun showLoading()
    fun showCards(data: CardsResponse)
    fun showError(e: Throwable)
    fun showErrorSnackBar(e: Throwable)
    fun removeBinding(bindingId: String)
}
