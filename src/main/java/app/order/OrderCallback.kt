package app.order

import logging.Logger

// kind 0 handles the menu check result, kind 1 a failed repeat, any other kind a failed load
class OrderCallback(val presenter: OrderPresenter, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // Value must be a Boolean here and a Throwable in the other branches. A null or a
                // different type throws.
                val allAvailable = value as Boolean
                presenter.view!!.showItemsUnavailable(!allAvailable)
            }
            1 -> {
                val e = value as Throwable
                Logger.logError(e)
                presenter.view!!.hideRepeatProgress()
                presenter.view!!.handleError(e)
            }
            else -> {
                val e = value as Throwable
                Logger.logError(e)
                // Any kind other than 0 or 1, such as the 2 used for loading, ends up here.
                presenter.setState(0)
                presenter.view!!.showLoadingError(e)
            }
        }
    }
}
