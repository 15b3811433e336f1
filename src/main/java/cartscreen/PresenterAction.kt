/*
 * An RxJava Action that, whatever its kind, revalidates the cart and then shows the minimum-order
 * hint.
 */
package cartscreen

import io.reactivex.rxjava3.functions.Action

/** Kind 0: the repeated order's items are in the cart; refresh it and tell the user what changed. */
class PresenterAction(private val presenter: CartPresenter, private val kind: Int) : Action {
    override fun run() {
        presenter.getValidationResult()
        presenter.view?.showMinOrderHint()
    }
}
