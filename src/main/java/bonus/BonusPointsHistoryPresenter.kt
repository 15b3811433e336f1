/*
 * Pages through the bonus history with api.bonusHistory, starting at page 0 after initialize. Each
 * reply advances nextPage, replaces the balance and hands the page's items to the view. canLoad
 * from BasePresenter keeps requests one at a time.
 */
package bonus

import base.BasePresenter
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.AppSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import network.Api

/** Bonus history: the balance and the history, loaded page by page until the server has no more. */
class BonusPointsHistoryPresenter @Inject constructor(private val api: Api) : BasePresenter<BonusPointsHistoryView>() {

    private var nextPage = 0
    private var hasMore = true

    /** Starts from the first page and shows the balance known from startup until a page brings the current one. */
    fun initialize() {
        nextPage = 0
        hasMore = true
        view?.setPointsBalance(AppPreferences.settings.client.points)
    }

    fun loadNextPage() {
        // One page at a time: scrolling asks again while a page is still loading.
        if (!hasMore || !canLoad) return
        setState(1)
        disposables.add(
            api.bonusHistory(nextPage).subscribeOn(AppSchedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ page ->
                    setState(0)
                    // Example: after pages 0 and 1 have arrived, nextPage is 2.
                    nextPage++
                    hasMore = page.hasMore
                    view?.setPointsBalance(page.balance)
                    view?.showItems(page.items)
                    if (!hasMore) view?.clearHistory()
                }, {
                    setState(0)
                    // nextPage is left as it was, so the next call asks for the same page again.
                    view?.showError(it)
                })
        )
    }
}
