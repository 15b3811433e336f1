/*
 * Builds a ViewPager2 carousel in code, fills it through RowsAdapter and lets AutoScroller move it
 * while the root view is attached. Two lists feed render(): given comes from show() and loaded
 * from the API, and given wins whenever it is non-empty. isEnabled() is how AutoScroller asks
 * whether to keep turning.
 */
package banners

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import adapters.RowsAdapter
import autoscroll.AutoScroller
import autoscroll.ScrollCondition
import callbacks.OwnerCallback
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.entity.Banner
import insets.EdgeToEdgeHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import logging.Logger

/**
 * The banner carousel inside [rootView] (a ViewGroup). It shows the banners it is given, or the
 * server's banners while it is given none, and turns them every 5 s up to the last one.
 */
class BannersBlock(val rootView: View, val fragmentManager: FragmentManager) : ScrollCondition {
    private val pager = ViewPager2(rootView.context)
    private val listener = OwnerCallback(10, this)
    private val adapter = RowsAdapter<Banner, BannerViewHolder>(emptyList(), { BannerViewHolder(it, listener) }, { h, b -> h.bind(b) })
    private val scroller = AutoScroller(this, pager)
    private var given: List<Banner> = emptyList()
    private var loaded: List<Banner> = emptyList()

    init {
        pager.adapter = adapter
        (rootView as ViewGroup).addView(pager, MATCH_PARENT, EdgeToEdgeHelper.dpToPx(160))
        rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = scroller.start()
            override fun onViewDetachedFromWindow(v: View) = scroller.stop()
        })
        // Runs on the io scheduler and delivers on the main thread; the returned Disposable is not
        // stored, and an error is only logged and leaves loaded empty.
        App.instance.appComponent.api.banners().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loaded = it; render() }, { Logger.error(it) })
    }

    fun show(banners: List<Banner>) {
        given = banners
        render()
    }

    private fun render() {
        // Example: after the server sent three banners, show(emptyList()) shows those three, while
        // show of one banner shows only that one.
        adapter.show(given.ifEmpty { loaded })
        // GONE when both lists are empty, so an empty carousel takes no room in the screen.
        rootView.visibility = if (adapter.items.isEmpty()) View.GONE else View.VISIBLE
        scroller.start()
    }

    /**
     * Example: with 4 items, pages 0 to 2 give true and page 3 false, so scrolling stops on the
     * last banner; with no items 0 < -1 is false.
     */
    override fun isEnabled() = pager.currentItem < adapter.itemCount - 1
}
