/*
 * Holds the app's single set of shared objects. gson and moshi are built eagerly; the API and the
 * repositories are lazy and are created on first use, each pulling in its dependencies:
 * menuRepositoryHolder before cartRepository, cartRepository before cartManager, cartManager
 * before menuRepository. inject() and createViewModel() hand off to per-group extension functions,
 * tried in a fixed order until one claims the class. Every Hilt builder and entry point returns
 * this, so any scope Hilt asks for yields this same graph.
 */
package di

import android.app.Activity
import android.view.View
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import app.callbacks.AuthRepository
import app.callbacks.CartItemsProvider
import app.callbacks.NotificationRepository
import cart.CartManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.ui.cards.CardsActivity
import com.telvavik.deliveryguru.ui.cards.CardsActivity_GeneratedInjector
import com.telvavik.deliveryguru.ui.menu.MenuActivity
import com.telvavik.deliveryguru.ui.menu.MenuActivity_GeneratedInjector
import com.telvavik.deliveryguru.utils.AppSchedulers
import dagger.hilt.android.ActivityRetainedLifecycle
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.ViewComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.ViewComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.android.internal.managers.ViewComponentManager
import dagger.hilt.internal.GeneratedComponent
import java.math.BigDecimal
import javax.inject.Provider
import menu.MenuRepository
import network.Api
import network.ApiClient
import network.ApiException
import ordermvp.CartOrderComponentOwner
import repository.ActiveOrdersRepository
import repository.BrandsRepository
import repository.CartRepository
import repository.CatalogRepository
import repository.MenuRepositoryHolder
import repository.OrderRepository
import repository.ProfileRepository
import repository.RegionRepository
import repository.StartupRepository
import repository.TelegramRepository

/**
 * The app's object graph, written by hand in place of Hilt's generated one. The app keeps no
 * per-activity, per-view or per-view-model bindings, so every Hilt scope below the application
 * is this same object: its builders return it, and Hilt's managers reach it through
 * [App.generatedComponent].
 */
class AppComponent(val app: App) :
    GeneratedComponent,
    ActivityRetainedComponent,
    ActivityComponent,
    ViewComponent,
    ViewModelComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    ViewComponentManager.ViewComponentBuilderEntryPoint,
    DefaultViewModelFactories.ActivityEntryPoint,
    ActivityRetainedComponentBuilder,
    ActivityComponentBuilder,
    ViewComponentBuilder,
    ViewModelComponentBuilder,
    MenuActivity_GeneratedInjector,
    CardsActivity_GeneratedInjector,
    CartOrderComponentOwner,
    CartComponent {

    /**
     * Gson with one custom rule: ApiException is read and written by its own GsonAdapter, and for
     * every other type the factory returns null, so Gson's defaults apply. This instance backs the
     * API client and the menu and cart repositories.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapterFactory(object : TypeAdapterFactory {
            @Suppress("UNCHECKED_CAST")
            override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
                if (type.rawType == ApiException::class.java) ApiException.GsonAdapter(gson) as TypeAdapter<T> else null
        })
        .create()

    /**
     * Reads BigDecimal through nextString, which accepts a JSON string or number and keeps its
     * exact digits (0.1 stays 0.1, never a double). nullSafe maps null to null in both directions.
     * Adapters added first take precedence in Moshi, so this adapter wins over
     * KotlinJsonAdapterFactory for BigDecimal.
     */
    private val moshi: Moshi = Moshi.Builder()
        .add(BigDecimal::class.java, object : JsonAdapter<BigDecimal>() {
            override fun fromJson(reader: JsonReader): BigDecimal = BigDecimal(reader.nextString())
            override fun toJson(writer: JsonWriter, value: BigDecimal?) {
                writer.value(value)
            }
        }.nullSafe())
        .add(KotlinJsonAdapterFactory())
        .build()

    fun gson(): Gson = gson

    fun moshi(): Moshi = moshi

    /**
     * ApiClient.create runs on first access only, with the shared gson.
     */
    val api: Api by lazy { ApiClient.create(gson) }

    /**
     * A getter over the AppSchedulers object, not a stored field.
     */
    val schedulers: AppSchedulers get() = AppSchedulers

    /**
     * Kotlin's default lazy is synchronized, so each repository is created once even under
     * concurrent first access. Declaration order does not matter, because a repository's
     * dependencies are created when its initializer reads their lazies.
     */
    val authRepository by lazy { AuthRepository(api) }
    val notificationRepository by lazy { NotificationRepository(api, authRepository) }
    val brandsRepository by lazy { BrandsRepository() }
    val regionRepository by lazy { RegionRepository(api) }
    val profileRepository by lazy { ProfileRepository(api) }
    val activeOrdersRepository by lazy { ActiveOrdersRepository(api) }
    val telegramRepository by lazy { TelegramRepository(api, authRepository) }
    val menuRepositoryHolder by lazy { MenuRepositoryHolder(app, gson) }
    val cartRepository by lazy { CartRepository(app, menuRepositoryHolder, gson) }
    val cartManager by lazy { CartManager(app, cartRepository) }
    val menuRepository by lazy { MenuRepository(api, menuRepositoryHolder, cartManager) }
    val orderRepository by lazy { OrderRepository(api) }
    /**
     * Private, and exposed through the accessor functions below.
     */
    private val catalogRepository by lazy { CatalogRepository(menuRepository) }
    private val startupRepository by lazy { StartupRepository(api) }

    /**
     * Reads cartManager only when get() is called, so creating the Provider does not create the
     * cart manager.
     */
    val cartManagerProvider: Provider<CartManager> = Provider { cartManager }

    fun catalogRepository(): CatalogRepository = catalogRepository

    fun startupRepository(): StartupRepository = startupRepository

    /**
     * Built on first access. The CartItemsProvider provider creates a new instance on every get(),
     * while the other two return the shared objects.
     */
    override val cartModule: CartComponent.CartModule by lazy {
        CartComponent.CartModule(Provider { schedulers }, cartManagerProvider, Provider { CartItemsProvider(cartManager) })
    }

    /**
     * Sets the @Inject fields of a screen, fragment or view (and attaches presenters); each group of screens
     * handles its own classes. Classes without injected fields are left as they are.
     */
    fun inject(target: Any) {
        // The || chain stops at the first group that returns true, so a class matched by two
        // groups is injected only by the earlier one. A target that no group knows passes through
        // all seven and is left unchanged.
        injectAuth(target) || injectCart(target) || injectPay(target) || injectMenu(target) ||
            injectOrders(target) || injectContent(target) || injectUi(target)
    }

    /**
     * Hilt's generated injector entry; it routes into the same inject dispatch as every other
     * target.
     */
    override fun injectMenuActivity(activity: MenuActivity) = inject(activity)

    override fun injectCardsActivity(activity: CardsActivity) = inject(activity)

    /** Creates the app's view models for `by viewModels()`; each group of screens creates its own. */
    val viewModelFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // createSavedStateHandle needs the saved-state and view-model-store owner keys in extras.
        // cast then checks that the created model is of the requested class and throws
        // ClassCastException if not.
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            val handle = extras.createSavedStateHandle()
            return modelClass.cast(createViewModel(modelClass, handle))!!
        }
    }

    /**
     * Each group returns null for classes it does not own, so the elvis chain tries the groups in
     * order; an unknown class throws IllegalArgumentException naming it.
     */
    fun createViewModel(cls: Class<*>, handle: SavedStateHandle): ViewModel =
        authViewModel(cls, handle) ?: cartViewModel(cls, handle) ?: payViewModel(cls, handle)
            ?: menuViewModel(cls, handle) ?: ordersViewModel(cls, handle) ?: contentViewModel(cls, handle)
            ?: uiViewModel(cls, handle) ?: throw IllegalArgumentException("Unknown view model ${cls.name}")

    // Hilt's entry points and builders: every one of them leads back to this component.

    override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder = this

    /**
     * The holder, activity, view, handle and lifecycle arguments of these setters are ignored;
     * each returns this, so a chained builder call ends at build(), which also returns this.
     */
    override fun savedStateHandleHolder(holder: SavedStateHandleHolder): ActivityRetainedComponentBuilder = this

    override fun activityComponentBuilder(): ActivityComponentBuilder = this

    override fun activity(activity: Activity): ActivityComponentBuilder = this

    override fun viewComponentBuilder(): ViewComponentBuilder = this

    override fun view(view: View): ViewComponentBuilder = this

    override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder = this

    override fun viewModelLifecycle(viewModelLifecycle: ViewModelLifecycle): ViewModelComponentBuilder = this

    override fun build(): AppComponent = this

    /**
     * Returns a new RetainedLifecycleImpl on every call rather than one stored instance.
     */
    override fun getActivityRetainedLifecycle(): ActivityRetainedLifecycle = RetainedLifecycleImpl()

    /**
     * No class name is a Hilt view-model key, so Hilt's factory hands every view model to the
     * activity's own default factory ([viewModelFactory] for the app's screens).
     */
    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(emptySet(), this)
}
