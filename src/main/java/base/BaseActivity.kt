/*
 * Base activity that every screen extends. onCreate injects the app component before
 * super.onCreate, applies the stored locale, sets the title and installs a back callback that pops
 * fragments before handleBack. onPostCreate then calls loadData once, and onRegionSelected reuses
 * it. Shared helpers are built lazily once per activity and reached under several alias names. The
 * loading overlay is created on the first showLoading and reused after that.
 */
package base

import alerts.MessageHost
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import cart.CartManager
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.LocaleResources
import dagger.hilt.internal.GeneratedComponentManager
import com.telvavik.deliveryguru.data.api.models.Region
import dialogs.DialogManager
import errors.ErrorMessageMapper
import errors.TopSnackBarManager

/** The app's one base screen; [kind] only names the screen (0 online payment, 1 order, 2 picker, 3 cart, 4 checkout) and is not read. */
open class BaseActivity(kind: Int = 0) : AppCompatActivity(), GeneratedComponentManager<Any> {

    /** Hilt's view and fragment managers reach the app component through the hosting activity. */
    override fun generatedComponent(): Any = App.instance.appComponent

    /** String id of the screen title; 0 keeps the manifest's. */
    open val titleResId: Int
        get() = 0

    /** The layout's standard toolbar; the first access makes it the action bar. */
    val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar).also { setupToolbar(it) } }

    /**
     * Built on first use; every alias below returns this same instance.
     */
    val dialogManager: DialogManager by lazy { DialogManager(this) }
    val dialogQueue get() = dialogManager
    val errorHandler get() = dialogManager
    fun dialogManager() = dialogManager
    fun dialogManagerHolder() = dialogManager
    fun dialogQueue() = dialogManager
    /**
     * One mapper per activity; the four aliases below all return it.
     */
    val errorMapper: ErrorMessageMapper by lazy { ErrorMessageMapper(this) }
    val errorFormatter get() = errorMapper
    val errorMessageProvider get() = errorMapper
    fun errorMapper() = errorMapper
    fun getErrorMessageMapper() = errorMapper

    val topSnackBarManager by lazy { TopSnackBarManager(this) }
    val appSettings by lazy { AppSettings(this) }

    /**
     * Null until the first showLoading; after that the same view is kept and shown or hidden.
     */
    private var loadingOverlay: View? = null

    /**
     * So ViewModelProvider(this) with no factory, as DrawerActivity uses it, builds view models
     * from the app component's factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = App.instance.appComponent.viewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        // Before super.onCreate, so restored fragments find the fields set.
        App.instance.appComponent.inject(this)
        super.onCreate(savedInstanceState)
        // Before any layout or text is loaded, so both follow the chosen language.
        LocaleResources(this).setLocale(AppPreferences.locale)
        if (titleResId != 0) setTitle(titleResId)
        // Registered first, so a screen's own callbacks come before it.
        onBackPressedDispatcher.addCallback(this) {
            // The fragment back stack is popped first; handleBack decides only when it is empty,
            // and by default it finishes the screen.
            if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else handleBack()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // onPostCreate runs after onStart, so loadData sees a created screen with its views set.
        loadData()
    }

    /** Screens that load data when they open override this; it runs once after onCreate. */
    open fun loadData() = Unit

    /** Back that no screen callback or fragment back stack took. */
    open fun handleBack() = finish()

    /** A region change reloads what the screen shows. */
    open fun onRegionSelected(region: Region) = loadData()

    fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The navigation icon goes through the dispatcher, so it acts like system back, including
        // screen callbacks and fragment pops.
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home/up is handled like back; every other item goes to the default handling.
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /** Covers the whole screen and takes its touches until [hideLoading]. */
    open fun showLoading() {
        val content = findViewById<ViewGroup>(android.R.id.content)
        val overlay = loadingOverlay ?: FrameLayout(this).apply {
            id = R.id.loading_overlay
            // Clickable, so touches stop at the overlay and do not reach the views below.
            isClickable = true
            setBackgroundColor(ContextCompat.getColor(context, R.color.loading_scrim))
            addView(ProgressBar(context), FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
            loadingOverlay = this
        }
        // setContentView empties the content frame, so a dropped overlay is added again.
        if (overlay.parent == null) content.addView(overlay, MATCH_PARENT, MATCH_PARENT)
        // Brought to the front, so views added after it cannot cover it.
        overlay.bringToFront()
        overlay.isVisible = true
    }

    open fun hideLoading() {
        // Only hidden, never removed, so the next showLoading reuses the same view.
        loadingOverlay?.isVisible = false
    }

    /**
     * Taken from the app component's provider on every call, not kept in a field.
     */
    fun orderState(): CartManager = App.instance.appComponent.cartManagerProvider.get()

    fun messageHost() = MessageHost(this)

    fun errorDialogTag(confirm: Boolean) = DialogManager.errorTag(confirm)

    /**
     * Lets a screen write tag in supportFragmentManager to test whether a fragment with that tag
     * exists.
     */
    operator fun FragmentManager.contains(tag: String) = findFragmentByTag(tag) != null

    /** The confirm-error dialog's button and the screen's own close action both end here. */
    open fun onErrorConfirmPositive(arg: Any?) = dialogManager.confirmError()
}
