/*
 * Searches the selected brand's stored menu items as the user types and shows the matches, or past
 * queries while the input is blank. Each text change starts a search on the single-thread
 * scheduler; running holds only the newest one, so a newer query disposes the older and stale
 * results never arrive. Picking a result records the query in the shared recent list and opens the
 * dish. binding is set in onCreateView and cleared in onDestroyView, so every use of it is
 * null-checked.
 */
package search

import adapters.RowsAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.DispatchTask
import callbacks.OwnerCallback
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.entity.ItemSearchQuery
import com.telvavik.deliveryguru.ui.dish.ItemDetailActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.SerialDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale
import layouts.ResultsBinding
import logging.Logger
import model.Product
import storage.MenuItemEntity

/** Dish search over the stored menu of the selected brand; past queries show while the input is empty. */
class SearchFragment : Fragment() {
    var binding: ResultsBinding? = null
    var resultsShown = false
    val resultsAdapter = ResultsAdapter(this)
    val searcher = Searcher()
    /**
     * Bound to the companion list recent, so the history is shared by every instance of the
     * fragment.
     */
    private val history = RowsAdapter<ItemSearchQuery, SearchHistoryViewHolder>(recent,
        { SearchHistoryViewHolder(it, OwnerCallback(11, this)) }, { h, q -> h.bind(q) })
    /**
     * Setting a new disposable disposes the previous one.
     */
    private val running = SerialDisposable()

    class ResultsAdapter(val fragment: SearchFragment) : RecyclerView.Adapter<SearchResultViewHolder>() {
        var loaded = false
        val items = ArrayList<MenuItemEntity>()

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SearchResultViewHolder(parent, this)

        // Each row gets a Product built from the entity, with null as its third argument, along
        // with the entity's in-cart flag.
        override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) =
            holder.bind(items[position].let { Product(it.id, it.name, null, it.price) }, items[position].inCart)
    }

    inner class Searcher {
        /** With a [product] the user picked a result: the query is remembered and the dish opens; else [query] is searched. */
        fun search(product: Product?, query: String) {
            if (product != null) {
                // Blank queries are not recorded.
                if (query.isNotBlank()) {
                    // Example: with pizza and soup recorded and pizza picked again, pizza moves to
                    // the front instead of appearing twice.
                    recent.removeAll { it.query == query }
                    recent.add(0, ItemSearchQuery(query))
                    // At most 10 queries are kept: an eleventh pushes out the oldest, at index 10.
                    if (recent.size > 10) recent.removeAt(10)
                }
                startActivity(ItemDetailActivity.newIntent(requireContext(), product.id, null))
                return
            }
            // Stored filter fields are lower case (ROOT) with the letter yo folded to ye: so is the query.
            val text = query.trim().lowercase(Locale.ROOT).replace('\u0451', '\u0435')
            // A blank or whitespace-only query shows the history and cancels any search still
            // running.
            if (text.isEmpty()) return showHistory()
            binding?.historyList?.visibility = View.GONE
            val dao = App.instance.appComponent.menuRepositoryHolder.repository
            // Brand 0 is searched when no brand is selected; hidden items never match, and a match
            // is the query found as a substring of either filter field. Errors are only logged.
            running.set(Single.fromCallable {
                dao.findByBrand(AppPreferences.selectedBrandId ?: 0)
                    .filter { !it.hidden && (text in it.filterName || text in it.filterDescription) }
            }.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ DispatchTask(this@SearchFragment, 9, it).run() }, { Logger.error(it) }))
        }
    }

    private fun showHistory() {
        // Disposing the running search keeps its results from replacing the history afterwards.
        running.set(null)
        resultsShown = false
        binding?.run {
            resultsContainer.visibility = View.GONE
            historyList.visibility = View.VISIBLE
            history.show(recent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = ResultsBinding.inflate(inflater, container).also { binding = it }
        b.historyList.layoutManager = LinearLayoutManager(inflater.context)
        b.historyList.adapter = history
        b.resultsList.layoutManager = LinearLayoutManager(inflater.context)
        b.resultsList.adapter = resultsAdapter
        b.searchInput.doAfterTextChanged { searcher.search(null, it.toString()) }
        b.searchInput.requestFocus()
        // The stored in-cart flags (ticks on the results) are brought up to date first; searches queue behind on the same thread.
        val component = App.instance.appComponent
        val cartIds = component.cartManager.entries.map { it.cartLine.itemId }
        // A failed update is logged and then completes, so it never reaches an error handler.
        Completable.fromRunnable(DispatchTask(component.menuRepositoryHolder, 12, cartIds)).subscribeOn(Schedulers.single())
            .doOnError { Logger.error(it) }.onErrorComplete().subscribe()
        return b.root
    }

    override fun onDestroyView() {
        // Disposed before binding is cleared, so no result arrives for a destroyed view.
        running.set(null)
        binding = null
        super.onDestroyView()
    }

    companion object {
        /** Past queries, newest first, for this run of the app. */
        private val recent = ArrayList<ItemSearchQuery>()
    }
}
