/*
 * Base for MVP presenters: attachView stores the view, detachView drops it and clears the
 * subscriptions, and canLoad with updateLoading gate and show a running load. The cast in
 * attachView is unchecked, so a view of another type fails only where it is used as V.
 */
package base

import androidx.fragment.app.Fragment
import io.reactivex.rxjava3.disposables.CompositeDisposable

/** MVP presenter base: the attached view, the subscriptions and the load state. */
open class BasePresenter<V : MvpView> {

    var view: V? = null

    val disposables = CompositeDisposable()

    /** The last load, kept so an error screen can offer to run it again. */
    var retry: (() -> Unit)? = null

    /** False while a load runs (state 1), so a second one does not start on top of it. */
    var canLoad = true

    @Suppress("UNCHECKED_CAST")
    open fun attachView(view: MvpView) {
        this.view = view as V
    }

    fun bindView(view: MvpView) = attachView(view)

    /** Subscriptions end with the view; clear() keeps the presenter usable for the next one. */
    open fun detachView() {
        view = null
        disposables.clear()
    }

    fun detach(view: MvpView) {
        // Identity check, so a late detach from an older view does not drop a newer one.
        if (this.view === view) detachView()
    }

    fun setRetryAction(action: () -> Unit) {
        retry = action
    }

    fun setState(state: Int) {
        // Any state other than 1 allows loads again.
        canLoad = state != 1
    }

    fun bindLoading(block: () -> Unit) = block()

    /** Records the state and shows it on the screen hosting the view (1 loading, 0 done). */
    fun updateLoading(state: Int) {
        setState(state)
        // Works when the view is the activity itself or a fragment hosted in one; otherwise the
        // state is still recorded but nothing is shown.
        val screen = view as? BaseActivity ?: (view as? Fragment)?.activity as? BaseActivity
        if (state == 1) screen?.showLoading() else screen?.hideLoading()
    }

    companion object {
        @JvmStatic
        fun loadError(presenter: BasePresenter<*>, action: () -> Unit) = presenter.setRetryAction(action)
    }
}
