/*
 * Lists one kind of event fetched from the api; a boolean extra picks both the title and the
 * request path. Two row adapters are chained in one ConcatAdapter: the first gets at most one
 * event and the second the rest, so together they read as one list. openEvent shows an event's
 * details in a dialog keyed by its id.
 */
package com.telvavik.deliveryguru.ui.events

import adapters.RowsAdapter
import android.os.Bundle
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.DrawerActivity
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.events.Event
import eventdetail.EventDialogFragment
import events.EventBannerViewHolder
import events.EventViewHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import network.Api

/** News (extra IS_NEWS) or promo actions: the first one large, the rest as rows; a tap opens its details. */
class EventsActivity : DrawerActivity() {
    lateinit var api: Api
    private val disposables = CompositeDisposable()
    private val first = RowsAdapter<Event, EventBannerViewHolder>(emptyList(), { EventBannerViewHolder(it, this) }, { h, e -> h.bind(e) })
    private val rest = RowsAdapter<Event, EventViewHolder>(emptyList(), { EventViewHolder(it, this) }, { h, e -> h.bind(e) })
    /**
     * This is a getter, so it rereads the intent each time; the title and the request both follow
     * it.
     */
    private val isNews get() = intent.getBooleanExtra("IS_NEWS", false)

    override val titleResId get() = if (isNews) R.string.bottom_bar_news else R.string.actions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RecyclerView(this).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = ConcatAdapter(first, rest)
        })
    }

    /**
     * Example: five events give one banner and four rows; an empty response leaves both adapters
     * empty.
     */
    override fun loadData() {
        showLoading()
        // hideLoading runs in doFinally, so it runs alike on success, error or disposal.
        disposables.add(api.events(if (isNews) "news" else "actions").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doFinally { hideLoading() }
            .subscribe({ events -> first.show(events.take(1)); rest.show(events.drop(1)) }, { showError(it) }))
    }

    fun openEvent(event: Event) {
        val dialog = EventDialogFragment()
        dialog.arguments = Bundle().apply { putLong("PARAM_ID", event.id) }
        dialog.show(supportFragmentManager, null)
    }

    override fun onDestroy() {
        // Clearing disposes a pending request, so its callbacks never reach a destroyed activity.
        disposables.clear()
        super.onDestroy()
    }
}
