package lists

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvavik.deliveryguru.ui.bonuspoints.BonusPointsHistoryActivity

/** Kind 1: asks the bonus history for the next page once one of the last three rows is in view. */
class NextPageScrollListener(private val kind: Int, private val owner: BonusPointsHistoryActivity) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        check(kind == 1) { "No scroll callback of kind $kind" }
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        if (layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 3) owner.presenter.loadNextPage()
    }
}
