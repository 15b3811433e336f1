/*
 * Switches one screen area between loading, content, empty and error. Every public call goes
 * through render, which sets the loader, the content views, the footer, the empty view and the
 * error view in one pass, so only the requested ones stay visible. Custom views replace the
 * defaults, which are created lazily.
 */
package viewstate

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.telvavik.deliveryguru.R

/**
 * Switches a screen area between loading, content, empty and error. The default loader is a
 * ProgressBar added to the state container (or the container itself when it is no ViewGroup);
 * the default error view is layout_empty_state added to it.
 */
class ViewStateManager(private val stateContainer: View, private val contents: Array<View>) {

    constructor(stateContainer: View, content: View) : this(stateContainer, arrayOf(content))

    /**
     * Overrides the default loader. render reads it each time, so a later assignment changes which
     * view gets toggled.
     */
    var loadingView: View? = null

    /** While set, showContent keeps the error shown instead of the content. */
    var loadingFailed = false

    private var emptyView: View? = null
    private var errorView: View? = null
    private var footer: View? = null

    /**
     * This is the container when it is a ViewGroup and otherwise its parent, and it is where the
     * default error view is inflated and added.
     */
    private val host: ViewGroup
        get() = stateContainer as? ViewGroup ?: stateContainer.parent as ViewGroup

    /**
     * Built on first use. With a plain-view container, the container itself acts as the loader, so
     * hiding the loading state hides the container too.
     */
    private val defaultLoader: View by lazy {
        (stateContainer as? ViewGroup)?.let { group ->
            ProgressBar(group.context).also { group.addView(it, centered(group)) }
        } ?: stateContainer
    }

    private fun loader() = loadingView ?: defaultLoader

    /**
     * keepContent leaves the content and footer visible under the loader, while the empty and
     * error views are hidden.
     */
    fun setLoading(keepContent: Boolean) = render(loading = true, content = keepContent)

    fun showLoading(keepContent: Boolean) = setLoading(keepContent)

    fun hideLoading() = showContent()

    fun showContent() {
        // With loadingFailed set, only the loader is hidden, so an error already shown stays and
        // the content is not revealed.
        if (loadingFailed) loader().isVisible = false else render(content = true)
    }

    fun setContentVisible(visible: Boolean) = render(content = visible)

    /**
     * true shows only the empty view, and false shows the content and footer. The loader and the
     * error view are hidden in both cases.
     */
    fun setEmpty(empty: Boolean) = render(content = !empty, empty = empty)

    fun showEmpty(empty: Boolean) = setEmpty(empty)

    fun setEmptyView(view: View) {
        emptyView = view.apply { isVisible = false }
    }

    fun setErrorView(view: View) {
        errorView = view.apply { isVisible = false }
    }

    /** The footer shows and hides with the content. */
    fun attachFooter(view: View) {
        footer = view
    }

    fun showErrorState(title: String, message: String, retryClickListener: View.OnClickListener) {
        // Inflated into the host on first need and reused by later calls.
        val view = errorView ?: LayoutInflater.from(host.context).inflate(R.layout.layout_empty_state, host, false).also {
            host.addView(it)
            errorView = it
        }
        // A screen's own error view (the shared empty-state layout) says retry here too.
        view.findViewById<TextView>(R.id.action_view)?.setText(R.string.s_retry)
        // The safe calls skip any of these ids that a custom error view does not contain.
        view.findViewById<TextView>(R.id.title_view)?.text = title
        view.findViewById<TextView>(R.id.empty_subtitle)?.text = message
        view.findViewById<View>(R.id.action_view)?.setOnClickListener(retryClickListener)
        render(error = true)
    }

    /**
     * Null texts become empty strings, and the lambda wraps onRetry as a click listener.
     */
    fun showError(message: String?, description: String?, onRetry: () -> Unit) =
        showErrorState(message.orEmpty(), description.orEmpty()) { onRetry() }

    private fun render(loading: Boolean = false, content: Boolean = false, empty: Boolean = false, error: Boolean = false) {
        loader().isVisible = loading
        contents.forEach { it.isVisible = content }
        footer?.isVisible = content
        emptyView?.isVisible = empty
        errorView?.isVisible = error
    }

    /**
     * Only a FrameLayout gets centered gravity, and other groups get plain wrap-content params.
     */
    private fun centered(group: ViewGroup): ViewGroup.LayoutParams =
        if (group is FrameLayout) FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER) else ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
}
