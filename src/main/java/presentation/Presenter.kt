/*
 * Lets a presenter receive PresenterEvent values through a single handle method.
 */
package presentation

import app.dispatch.PresenterEvent

/** Receives events posted to it through DispatchTask kind 0. */
interface Presenter {
    fun handle(event: PresenterEvent)
}
