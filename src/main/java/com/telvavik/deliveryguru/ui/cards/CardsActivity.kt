/*
 * Shows the user's saved payment cards and SBP bindings in a list, and switches it between
 * loading, content, error and empty states through a ViewStateManager. The activity is the
 * CardsView of an injected CardsPresenter. onCreate builds and binds the views, then calls
 * loadCards, and the presenter answers through the CardsView callbacks at the end of the class.
 * Those callbacks edit the adapter's item list in place, so the adapter and the state manager must
 * exist before the presenter reports back. Injection goes through a lazily created Hilt
 * ActivityComponentManager, whose saved-state holder is set up in onCreate and cleared in
 * onDestroy.
 */
package com.telvavik.deliveryguru.ui.cards

import adapters.CardsAdapter
import android.app.Activity
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.callbacks.BindingIdPredicate
import base.BaseActivity
import bindings.ActivityBinding
import cardlist.CardItem
import cardlist.CardsPresenter
import cardlist.CardsView
import renvetro.ClickListener
import renvetro.ContextAvailableListener
import renvetro.DialogClickListener
import com.google.android.material.appbar.AppBarLayout
import com.telvavik.deliveryguru.data.api.models.CardsResponse
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManager
import androidx.recyclerview.widget.DividerItemDecoration as ItemDecorationHolder
import widgets.IncludeBinding
import errors.ErrorMessageMapper
import callbacks.OwnerCallback as CardsPresenterHolder
import javax.inject.Inject
import launchers.ActivityLauncher
import viewstate.ViewStateManager
import insets.EdgeToEdgeHelper

/**
 * Экран списка сохранённых карт.
 *
 * Использует [ViewStateManager] для управления состояниями
 * Content, Loading, Error, Empty.
 */
class CardsActivity : BaseActivity, CardsView, GeneratedComponentManager<Any> {

    @Inject
    lateinit var cardsHelper: ActivityLauncher

    @Inject
    lateinit var presenter: CardsPresenter

    private lateinit var viewBinding: ActivityBinding
    private lateinit var viewStateManager: ViewStateManager
    /**
     * Built in the constructor, so it already exists when onCreate attaches it to the recycler.
     * showCards and removeBinding cast its items to ArrayList, edit that list directly and then
     * call refresh.
     */
    private val cardsAdapter: CardsAdapter

    /**
     * Runs before onCreate: the context-available listener is registered while no context exists
     * yet, and the adapter receives a holder that wraps this activity.
     */
    constructor() : super() {
        val listener = ContextAvailableListener(this@CardsActivity, 24)
        addOnContextAvailableListener(listener)
        cardsAdapter = CardsAdapter(CardsPresenterHolder(12, this@CardsActivity))
    }

    /**
     * Delegates to the component manager, which getComponentManager creates on first use.
     */
    override fun generatedComponent(): Any = getComponentManager().generatedComponent()

    override val titleResId: Int = 2131886553

    private var viewModelHolder: SavedStateHandleHolder? = null

    /**
     * Order matters here. onCreateInternal must run first because it calls super.onCreate, the
     * views are bound and set as content next, and loadCards comes last so the presenter's
     * callbacks find viewStateManager and the adapter ready.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        onCreateInternal(savedInstanceState)

        val root = layoutInflater.inflate(2131492900, null, false)

        // The app bar is only checked for presence and is not kept. Any missing required child
        // fails at once, with the resource name in the message, as the lookups below do too.
        if (ViewBindings.findChildViewById<AppBarLayout>(root, 2131296379) == null) {
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296379))
        }

        val recycler = ViewBindings.findChildViewById<RecyclerView>(root, 2131296470)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296470))

        val frame = ViewBindings.findChildViewById<FrameLayout>(root, 2131296556)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296556))

        val toolbarBinding = ViewBindings.findChildViewById<View>(root, 2131296657)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296657))
        val toolbarBindingVal = IncludeBinding.bindToolbar(toolbarBinding)

        val layoutRoot = root as ConstraintLayout

        val emptyBinding = ViewBindings.findChildViewById<View>(root, 2131297327)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131297327))
        val emptyBindingVal = IncludeBinding.bindEmptyState(emptyBinding)

        // The same ConstraintLayout is passed twice, once of them as the binding's root.
        viewBinding = ActivityBinding(layoutRoot, recycler, frame, toolbarBindingVal, layoutRoot, emptyBindingVal, 3)
        setContentView(layoutRoot)

        // Применяем edge-to-edge вёрстку
        val rootView = viewBinding.root as ConstraintLayout
        EdgeToEdgeHelper.apply(rootView, false)

        // Настройка Toolbar
        setSupportActionBar((viewBinding.toolbarBinding as IncludeBinding).titleView as Toolbar)
        val toolbarIcon = (viewBinding.toolbarBinding as IncludeBinding).actionView as AppCompatImageView
        // 8 is View.GONE, so the toolbar's action icon is hidden on this screen.
        toolbarIcon.setVisibility(8)
        ((viewBinding.toolbarBinding as IncludeBinding).titleView as Toolbar).setNavigationIcon(2131165378)

        // Инициализация ViewStateManager
        viewStateManager = ViewStateManager(viewBinding.frame as FrameLayout, (viewBinding.recycler as RecyclerView))

        // Настройка пустого состояния
        viewStateManager.setEmptyView((viewBinding.emptyBinding as IncludeBinding).emptyRoot as ConstraintLayout)

        val emptyImage = (viewBinding.emptyBinding as IncludeBinding).emptyImage as AppCompatImageView
        emptyImage.setImageResource(2131165619)

        val emptyTitle = (viewBinding.emptyBinding as IncludeBinding).titleView as AppCompatTextView
        emptyTitle.setText(2131886572)

        val emptySubtitle = (viewBinding.emptyBinding as IncludeBinding).emptySubtitle as AppCompatTextView
        emptySubtitle.setText(2131886571)

        val emptyButton = (viewBinding.emptyBinding as IncludeBinding).actionView as AppCompatButton
        // The button only closes the screen, so it says so.
        emptyButton.setText(com.telvavik.deliveryguru.R.string.action_close)
        emptyButton.setOnClickListener(ClickListener(19, this@CardsActivity))

        // The screen starts with loading turned off; showLoading turns it on when the presenter
        // asks.
        viewStateManager.setLoading(false)

        // Настройка RecyclerView
        val divider = ItemDecorationHolder(this@CardsActivity, 1)

        val resources: Resources = getResources()
        // getDrawable can return null; the divider then keeps the decoration's default drawable
        // instead of this one.
        val dividerDrawable: Drawable? = ResourcesCompat.getDrawable(resources, 2131165504, null)

        if (dividerDrawable != null) {
            divider.setDrawable(dividerDrawable)
        }
        (viewBinding.recycler as RecyclerView).addItemDecoration(divider)
        (viewBinding.recycler as RecyclerView).setLayoutManager(LinearLayoutManager(this, 1, false))
        (viewBinding.recycler as RecyclerView).setAdapter(cardsAdapter)

        // Загружаем данные через Presenter
        presenter.loadCards()
    }

    /**
     * Calls super.onCreate first. Then, only when the Application is a Hilt component manager, it
     * fetches the saved-state holder and gives it the default creation extras if the holder
     * reports itself invalid.
     */
    private fun onCreateInternal(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (application is GeneratedComponentManager<*>) {
            val componentManager = getComponentManager()
            viewModelHolder = componentManager.savedStateHandleHolder

            val holder = viewModelHolder!!
            if (holder.isInvalid()) {
                holder.setExtras(defaultViewModelCreationExtras)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null-safe call is needed because viewModelHolder stays null when onCreateInternal
        // skipped the Hilt branch.
        viewModelHolder?.clear()
    }

    /**
     * Hilt wraps the superclass factory so that ViewModels obtained from this activity can be
     * injected.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    // Инициализация компоненты через ActivityComponentManager

    @Volatile
    private var componentManager: ActivityComponentManager? = null

    private val lock = Any()
    var injected = false

    /** Called once the context is available; the base class may have injected the screen already. */
    fun inject() {
        // Skips injection when injected is already true. The cast expects the generated component
        // to implement the activity's injector interface.
        if (!injected) (generatedComponent() as CardsActivity_GeneratedInjector).injectCardsActivity(this)
    }

    fun getComponentManager(): ActivityComponentManager {
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    val activity = this@CardsActivity as Activity
                    componentManager = ActivityComponentManager(activity)
                }
            }
        }
        return componentManager!!
    }

    // Реализация CardsView

    override fun showLoading() {
        viewStateManager.setLoading(true)
    }

    /**
     * Each bank card becomes an item with card.id for both identifiers and true for the flag. Each
     * SBP binding uses its id, its bindingId as a string and false. Bank cards come first, so 2
     * cards and 1 binding give 3 items and the content state, while none of either shows the empty
     * state.
     */
    override fun showCards(data: CardsResponse) {
        // Преобразование DTO в модель отображения
        val savedCards = data.cards
        val bankCards = savedCards.map { card -> CardItem(card.id, card.id, card.label, true) }

        val sbpBindings = data.sbpBindings
        val sbpCards = sbpBindings.map { binding -> CardItem(binding.id, binding.bindingId.toString(), binding.label, false) }

        val merged = bankCards + sbpCards

        // The list is cleared and refilled instead of replaced, so the adapter keeps the same list
        // instance.
        val items = cardsAdapter.items as ArrayList<CardItem>
        items.clear()
        items.addAll(merged)

        cardsAdapter.refresh()

        if (merged.isEmpty()) {
            viewStateManager.setEmpty(true)
        } else {
            viewStateManager.showContent()
        }
    }

    /**
     * The mapper turns the throwable into a title and a message for the full-screen error state. A
     * listener built around this activity handles that state's action.
     */
    override fun showError(e: Throwable) {
        val errorInfo = getErrorMessageMapper().map(e)
        viewStateManager.showErrorState(errorInfo.title as String, errorInfo.message as String, DialogClickListener(23, this@CardsActivity))
    }

    /**
     * Unlike showError, this leaves the view state untouched and only passes the mapped title to
     * the top snack bar, with 0L as the first argument.
     */
    override fun showErrorSnackBar(e: Throwable) {
        val manager = topSnackBarManager
        val errorInfo = (manager.secondaryText as ErrorMessageMapper).map(e)
        manager.show(0L, errorInfo.title as String)
    }

    /**
     * Removes every item the predicate matches for bindingId, then refreshes. It switches to the
     * empty state only when nothing is left; otherwise the current state stays as it is.
     */
    override fun removeBinding(bindingId: String) {
        val items = cardsAdapter.items as ArrayList<CardItem>

        items.removeIf(BindingIdPredicate(bindingId, 1))

        cardsAdapter.refresh()

        if (items.isEmpty()) {
            viewStateManager.setEmpty(true)
        }
    }

    companion object {
        const val defaultIndex = 0
    }
}
