/*
 * The presenter's calls reach this view on the main thread.
 */
package bonus

import base.MvpView

interface BonusPointsHistoryView : MvpView {
    fun showItems(items: List<Any>)
    fun setPointsBalance(points: Float)
    fun clearHistory()
    fun showError(e: Throwable)
}
