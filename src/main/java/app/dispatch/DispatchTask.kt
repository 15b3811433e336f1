/*
 * Packs many unrelated small jobs into one Runnable: the constructor stores a receiver, an integer
 * kind and an argument, and run() switches on kind, casts the two objects to the types that branch
 * expects and performs a single action. Callers must pair each kind with matching receiver and
 * argument types, because a mismatch only fails, with a ClassCastException, when run() executes.
 * Several branches change app state through the cart manager, menu repositories, the database and
 * AppPreferences.selectedBrandId, while others forward to library helpers, finish a job or
 * complete futures and latches. Two companion helpers hold the provider logic for kinds 2 and 3,
 * and the secondary constructors fix kinds 29 and 28.
 */
package app.dispatch

import activity.OnBackPressed
import android.app.job.JobParameters
import android.graphics.Rect
import android.graphics.Typeface
import android.location.Location
import android.os.Process
import android.os.StrictMode
import android.view.View
import androidx.activity.OnBackPressedDispatcher
import androidx.core.content.res.ResourcesCompat
import androidx.core.util.Consumer
import autoscroll.AutoScroller
import autoscroll.ScrollCondition
import callbacks.LifecycleCallback
import cart.CartEntry
import cart.CartManager
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.TransportRuntime
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.mapbox.bindgen.Expected
import com.mapbox.common.BatteryMonitorObserver
import com.mapbox.common.LifecycleMonitorAndroid
import com.mapbox.common.LifecycleState
import com.mapbox.common.LifecycleUtils
import com.mapbox.common.MovementInfo
import com.mapbox.common.MovementModeObserver
import com.mapbox.common.battery.AndroidBatteryMonitor
import com.mapbox.common.movement.AndroidMovementMonitor
import com.mapbox.maps.renderer.MapboxRenderThread
import com.mapbox.maps.renderer.RenderEvent
import com.mapbox.maps.renderer.RendererError
import com.mapbox.maps.renderer.RendererSetupErrorListener
import com.mapbox.maps.renderer.egl.EGLCore
import com.telvavik.deliveryguru.data.api.models.CartValidationResponse
import com.telvavik.deliveryguru.data.api.models.MenuResponse
import com.telvavik.deliveryguru.entity.BrandMenuStorageModel
import com.telvavik.deliveryguru.entity.MenuStorageModel
import com.telvavik.deliveryguru.ui.checkout.CreateOrderError
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.CartChanged
import com.yandex.varioqub.config.OnFetchCompleteListener
import com.yandex.varioqub.config.impl.B_2
import components.DeferredHolder
import components.OnceProvider
import executors.ThreadConfig
import inject.Callbacks
import io.appmetrica.analytics.impl.A0_2
import io.appmetrica.analytics.plugins.PluginErrorDetails
import java.util.HashSet
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import javax.inject.Provider
import loading.Loader
import presentation.Presenter
import repository.MenuRepositoryHolder
import search.SearchFragment as ResultsFragment
import serial.SerialExecutor
import storage.CartLine
import storage.MenuItemEntity
import storage.MenuItemModifier
import sync.MenuSyncRequest
import tasks.TaskHolder
import transition.FragmentCallbacks
import transition.FragmentPair
import transition.TransitionHolder
import transition.ViewBounds

/** Runs one of several small tasks; [kind] picks the task and how [receiver] and [argument] are used. */
class DispatchTask(
    @JvmField val receiver: Any?,
    @JvmField val kind: Int,
    @JvmField val argument: Any?,
) : Runnable {

    /**
     * Only view and bounds are stored, as receiver and argument; the first parameter just selects
     * this overload, and kind 29 ends up in the final else branch of run().
     */
    constructor(viewBounds: ViewBounds?, view: View?, bounds: Rect?) : this(view, 29, bounds)

    /**
     * Stores both pairs with kind 28; the callbacks parameter only distinguishes this overload and
     * is not kept.
     */
    constructor(first: FragmentPair?, second: FragmentPair?, callbacks: FragmentCallbacks?) :
        this(first, 28, second)

    /**
     * Any kind outside 0 to 28, including the 29 set by the View constructor, falls to the final
     * branch, which casts receiver to View.
     */
    override fun run() {
        @Suppress("UNCHECKED_CAST")
        when (kind) {
            0 -> {
                (receiver as Presenter).handle(argument as PresenterEvent)
            }

            1 -> {
                (receiver as ResourcesCompat.FontCallback).onFontRetrieved(argument as Typeface)
            }

            2 -> {
                // Kind 2 hands the provider to a holder that accepts exactly one value; see
                // provideOnce for the once-only rule.
                provideOnce(
                    receiver as OnceProvider,
                    argument as Provider<*>,
                )
            }

            3 -> {
                // Kind 3 either queues the provider or resolves it at once, depending on whether
                // the holder's collection exists yet; see addProvider.
                addProvider(
                    receiver as DeferredHolder,
                    argument as Provider<*>,
                )
            }

            4 -> {
                val config = receiver as ThreadConfig
                val task = argument as Runnable

                // Priority and StrictMode policy are applied to the current thread before the task
                // runs, so the task inherits both; a null policy leaves the thread's existing
                // policy unchanged.
                Process.setThreadPriority(config.threadPriority)
                val policy = config.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                task.run()
            }

            5 -> {
                val callable = receiver as Callable<*>

                val holder = argument as TaskHolder
                // The holder's future is cast to CompletableFuture<Any?> so the callable's result
                // of any type can complete it.
                val taskFuture = holder.future as CompletableFuture<Any?>

                // Only Exception subclasses are caught and turned into an exceptional completion;
                // an Error thrown by call() propagates out of run() and leaves the future
                // incomplete.
                try {
                    taskFuture.complete(callable.call())
                } catch (e: java.lang.Exception) {
                    taskFuture.completeExceptionally(e)
                }
            }

            6 -> {
                val condition = receiver as ScrollCondition
                val autoScroller = argument as AutoScroller

                // The pager only advances when the condition allows it, but the next tick is
                // rescheduled either way, so the loop keeps polling while disabled.
                if (condition.isEnabled()) {
                    autoScroller.autoScrolling = true
                    run {
                        val pager = autoScroller.pager
                        // Moves one page forward with smooth scrolling, for example from item 3 to
                        // item 4.
                        pager.setCurrentItem(pager.currentItem + 1, true)
                    }
                }

                run {
                    val h = autoScroller.handler
                    val r = autoScroller.runnable
                    // Removing pending callbacks first keeps at most one copy of the runnable
                    // queued, so repeated runs do not stack ticks; the next one fires after 5000
                    // ms.
                    h.removeCallbacks(r)
                    h.postDelayed(r, 5000)
                }
            }

            7 -> {
                (receiver as Consumer<Location?>).accept(argument as Location?)
            }

            8 -> {
                (receiver as Consumer<Location?>).accept(argument as Location?)
            }

            9 -> {
                run {
                    val fragment = receiver as ResultsFragment
                    val menuItems = argument as List<MenuItemEntity>

                    // Marks the results as shown and makes the container and list visible before
                    // loading data; binding must be non-null here or the !! throws.
                    fragment.resultsShown = true
                    fragment.binding!!.resultsContainer.visibility = View.VISIBLE
                    fragment.binding!!.resultsList.visibility = View.VISIBLE

                    val adapter = fragment.resultsAdapter
                    adapter.loaded = true
                    val items = adapter.items
                    // Items are replaced wholesale rather than merged, so notifyDataSetChanged()
                    // is used for a full refresh.
                    items.clear()
                    items.addAll(menuItems)
                    adapter.notifyDataSetChanged()
                }
            }

            10 -> {
                run {
                    val holder = receiver as CartManager
                    val menuItems = argument as List<CartValidationResponse.MenuItem>
                    // Every item in the validation response is treated as changed: matching cart
                    // entries are removed first and then rebuilt from the response below.
                    val removedMenuItems = menuItems.map { it.item.id }
                    val toRemove =
                        holder.entries.filter { it.menuItem.id in removedMenuItems }
                    toRemove.forEach { holder.cartStore.remove(it.cartLine) }
                    holder.unavailable = holder.unavailable.minus(toRemove)
                    holder.entries = holder.entries.minus(toRemove)
                    // Entries that survived the removal are flagged pendingRemoval; cartEmpty is
                    // taken after this step, so it reflects only untouched entries.
                    holder.entries.forEach { it.pendingRemoval = true }

                    val cartEmpty = holder.entries.isEmpty()

                    val changed = menuItems.map {
                        // Items missing from the local item source yield null and are dropped by
                        // filterNotNull, so they leave the cart without being re-added.
                        holder.repository.itemSource.getItem(it.item.id)?.let { menuItem ->
                            CartEntry(
                                cartLine = CartLine(
                                    AppPreferences.selectedBrandId ?: 0,
                                    it.item.id,
                                ).apply {
                                    // The response count is clamped to the item's limits: with
                                    // minCount 1 and maxCount 10, a count of 12 becomes 10 and a
                                    // count of 0 becomes 1.
                                    count = it.count.coerceAtMost(menuItem.maxCount)
                                        .coerceAtLeast(menuItem.minCount)
                                    modifiers = it.modifiers.map { modifier ->
                                        MenuItemModifier(modifier.modifier.id, modifier.count)
                                    }
                                },
                                menuItem = menuItem
                            )
                        }
                    }.filterNotNull()
                    // Rebuilt lines go back into the store and into both the unavailable and
                    // entries lists, keeping the three in step with the removal above.
                    changed.forEach { holder.cartStore.add(it.cartLine) }
                    holder.unavailable = holder.unavailable.plus(changed)
                    holder.entries = holder.entries.plus(changed)

                    // Change events are emitted only when some untouched entries remained; if the
                    // response replaced the whole cart, nothing is emitted.
                    if (!cartEmpty) {
                        val repository = holder.repository
                        repository.cartEvents.emit(CartChanged)
                        repository.summaryEvents.emit(CartChanged)
                    }
                }
            }

            11 -> {
                run {
                    val loader = receiver as Loader
                    val countDownLatch = argument as CountDownLatch

                    try {
                        // Upload uses the stored transport context raised to HIGHEST priority; any
                        // Exception from it is ignored so the latch below is still released.
                        val requestHolder = loader.requestHolder
                        val priority = Priority.HIGHEST
                        val request = (requestHolder.request as TransportContext).withPriority(priority)
                        TransportRuntime.getInstance().uploader.logAndUpdateState(request, 1)
                    } catch (e: java.lang.Exception) {
                    }
                    // Counted down whether or not the upload threw, so a thread waiting on the
                    // latch is never left blocked by a failure here.
                    countDownLatch.countDown()
                }
            }

            12 -> {
                run {
                    val holder = receiver as MenuRepositoryHolder
                    val menuIds = argument as List<Long>
                    val repository = holder.repository
                    // Loads every item of the selected brand, or of brand 0 when none is set, and
                    // flags each one whose id appears in the given list as in cart.
                    val menuItems = repository.findByBrand(
                        AppPreferences.selectedBrandId ?: 0
                    )
                    menuItems.forEach { menuItem ->
                        menuItem.inCart = menuItem.id in menuIds
                    }
                    val database = repository.database
                    // The insert loop runs on a non-main thread inside one transaction, so all
                    // flagged items are written together.
                    database.assertNotMainThread()
                    database.beginTransaction()
                    try {
                        val adapter = repository.insertAdapter
                        val statement = adapter.acquire()
                        try {
                            // If any insert throws, setTransactionSuccessful() is skipped and
                            // endTransaction() closes the transaction without marking it
                            // successful; the inner finally always returns the statement to the
                            // adapter.
                            for (menuItem in menuItems) {
                                adapter.bind(statement, menuItem)
                                statement.executeInsert()
                            }
                        } finally {
                            adapter.release(statement)
                        }
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                }
            }

            13 -> {
                run {
                    val holder = receiver as CreateOrderError.CalculatedOrder
                    val repository = argument as MenuRepositoryHolder

                    // For each cart item from the calculated order, the stored menu item's price
                    // is updated if that item exists locally; unknown ids are skipped.
                    holder.cartItems.forEach { new ->
                        repository.repository.findById(new.id)?.let { old ->
                            old.price = new.price
                            repository.repository.save(old)
                        }

                        // The cached menu is rewritten once per cart item, each time reading the
                        // latest cache so earlier updates in the loop are kept.
                        repository.cache.setData((repository.cache.getDataSync() as MenuStorageModel).let { data ->
                            val brandId = AppPreferences.selectedBrandId ?: 0
                            // A brand with no cached menu starts from a default model, so the
                            // rewrite still adds an entry for that brand.
                            val brandMenu = data.brands[brandId] ?: BrandMenuStorageModel()
                            val oldModifiers = brandMenu.modifiers.toMutableList()
                            new.modifiers.forEach { modifier ->
                                oldModifiers.firstOrNull { it.id == modifier.id }?.let { old ->
                                    oldModifiers.remove(old)
                                    // An updated modifier is removed and re-added at the end, so
                                    // order shifts: updating B in [A, B, C] gives [A, C, B'].
                                    oldModifiers.add(old.copy(price = modifier.price))
                                }
                            }
                            // The selected brand's entry is replaced while every other brand's
                            // menu is carried over unchanged.
                            MenuStorageModel(
                                data.brands.filterKeys { it != brandId } +
                                    (brandId to brandMenu.copy(modifiers = oldModifiers))
                            )
                        })
                    }
                }
            }

            14 -> {
                val holder = receiver as MenuRepositoryHolder
                val request = argument as MenuSyncRequest
                val response = request.response as MenuResponse
                val repository = holder.repository
                val inCartBrandId = AppPreferences.selectedBrandId ?: 0
                val database = repository.database
                // First deletes the selected brand's stored rows inside a transaction, then saves
                // the fresh items, so the stored menu matches the response.
                database.assertNotMainThread()
                val clearStatement = repository.clearStatement
                val statement = clearStatement.acquire()
                statement.bindLong(1, inCartBrandId.toLong())
                database.beginTransaction()
                try {
                    statement.executeUpdateDelete()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                    // The clear statement is released only after the transaction ends, in the same
                    // finally block, so it is returned even if the delete throws.
                    clearStatement.release(statement)
                }
                val itemsHolder = request.itemsHolder as MenuRepositoryHolder
                // Each item's position in the response becomes its sortOrder, so the stored order
                // follows the server's list; inCart is set when the item's id is in the request's
                // cart ids.
                response.menuItems.forEachIndexed { index, item ->
                    val menuItem = MenuItemEntity(
                        id = item.id,
                        brandId = AppPreferences.selectedBrandId ?: 0,
                        tagIds = item.tagIds,
                        price = item.price,
                        name = item.name,
                        filterName = item.name.lowercase(Locale.ROOT).replace('\u0451', '\u0435')
                            .replace('\u0401', '\u0415'),
                        description = item.description,
                        filterDescription = item.description.lowercase(Locale.ROOT)
                            .replace('\u0451', '\u0435').replace('\u0401', '\u0415'),
                        composition = item.composition,
                        calories = item.calories,
                        weight = item.weight,
                        proteins = item.proteins,
                        fats = item.fats,
                        carbohydrates = item.carbohydrates,
                        nutritionalValueType = item.nutritionalValueType,
                        imageThumb = item.image.thumbUrl,
                        imageMain = item.image.mainUrl,
                        sortOrder = index,
                        modifierGroupIds = item.modifierGroupIds,
                        hidden = item.hidden,
                        minCount = item.minCount,
                        maxCount = item.maxCount,
                        isSpecial = item.isSpecial
                    ).apply { inCart = (request.cartIds as List<Long>).contains(item.id) }
                    itemsHolder.repository.save(menuItem)
                }
                // Tags are replaced after all items are saved.
                holder.tagsHolder.repository.setData(response.tags)
            }

            15 -> {
                val context = receiver as JobInfoSchedulerService
                val parameters = argument as JobParameters
                // Passing false to jobFinished tells the scheduler not to reschedule this job.
                context.jobFinished(parameters, false)
            }

            16 -> {
                val holder = receiver as androidx.lifecycle.f_2
                val r = argument as Runnable

                // A rejected offer throws before the holder's follow-up call, so nothing further
                // runs after a failed enqueue.
                if (!holder.d.offer(r)) {
                    throw IllegalStateException("cannot enqueue any more runnables")
                }

                holder.a()
            }

            17 -> {
                val owner = receiver as OnBackPressed
                val dispatcher = argument as OnBackPressedDispatcher

                // Links the owner to the dispatcher given as argument.
                owner.addObserverForBackInvoker(dispatcher)
            }

            18 -> {
                // This and the following branches up to kind 27 only cast the pair and forward it
                // to a static helper of the named class.
                val entry = receiver as MutableMap.MutableEntry<*, LifecycleState?>
                val state = argument as LifecycleState?

                LifecycleMonitorAndroid.b(entry, state)
            }

            19 -> {
                val function = receiver as LifecycleCallback
                val state = argument as LifecycleState?

                LifecycleUtils.c(function, state)
            }

            20 -> {
                val observer = receiver as BatteryMonitorObserver
                val batteryInfo = argument as Expected<*, *>?

                AndroidBatteryMonitor.a(observer, batteryInfo)
            }

            21 -> {
                val callback = receiver as MovementModeObserver
                val movementInfo = argument as MovementInfo?

                AndroidMovementMonitor.a(callback, movementInfo)
            }

            22 -> {
                val mapboxRenderThread = receiver as MapboxRenderThread
                val renderEvent = argument as RenderEvent?

                MapboxRenderThread.f(mapboxRenderThread, renderEvent)
            }

            23 -> {
                val surfaces = receiver as HashSet<*>
                val error = argument as RendererError?

                EGLCore.a(surfaces, error)
            }

            24 -> {
                val listeners = receiver as LinkedList<*>
                val listener = argument as RendererSetupErrorListener?

                EGLCore.b(listeners, listener)
            }

            25 -> {
                val executor = receiver as B_2
                val listener = argument as OnFetchCompleteListener?

                B_2.a(executor, listener)
            }

            26 -> {
                val holder = receiver as SerialExecutor
                val r = argument as Runnable

                // The finally block makes scheduleNext() run even when the task throws, so one
                // failing task does not stall the serial queue.
                try {
                    r.run()
                } finally {
                    holder.scheduleNext()
                }
            }

            27 -> {
                val c1 = receiver as A0_2
                val d = argument as PluginErrorDetails?

                A0_2.a(c1, d)
            }

            28 -> {
                // Casts both pairs and reads their fragments, then evaluates
                // TransitionHolder.none; this branch changes no state.
                val first = receiver as FragmentPair
                val second = argument as FragmentPair

                // read only, the values are not used
                val inFragment = first.fragment
                val outFragment = second.fragment

                TransitionHolder.none
            }

            else -> {
                val v = receiver as View
                // Applies the stored Rect to the view through ViewBounds.applyBounds.
                ViewBounds.applyBounds(argument as Rect, v)
            }
        }
    }

    companion object {
        /**
         * Kind 2 helper: a second call throws, because value no longer holds the UNSET marker.
         * Callbacks are swapped out and value set under the holder's lock, then dispatched outside
         * it; callbacks must be non-null at that point.
         */
        @JvmStatic
        private fun provideOnce(holder: OnceProvider, deferred: Provider<*>) {
            if (holder.value !== OnceProvider.UNSET) {
                throw IllegalStateException("provide() can be called only once.")
            }
            val callbacks: Callbacks?
            synchronized(holder) {
                callbacks = holder.callbacks
                holder.callbacks = null
                holder.value = deferred
            }
            callbacks!!.dispatch(deferred)
        }

        /**
         * Kind 3 helper: under the holder's lock, a null value means the collection is not ready,
         * so the provider waits in pending; otherwise it is resolved with get() and its result
         * added at once.
         */
        @JvmStatic
        private fun addProvider(holder: DeferredHolder, deferred: Provider<*>) {
            synchronized(holder) {
                val first = holder.value
                if (first == null) {
                    holder.pending.add(deferred)
                } else {
                    first.add(deferred.get())
                }
            }
        }
    }
}
