package menu

import base.BasePresenter
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.entity.Menu
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.AppSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import repository.BrandsRepository
import repository.RegionRepository
import repository.StartupRepository

/** Loads the menu for the home screen and keeps it fresh while the plain menu is on screen. */
class MenuPresenter @Inject constructor(
    private val menuRepository: MenuRepository,
    private val regionRepository: RegionRepository,
    private val brandsRepository: BrandsRepository,
    private val startupRepository: StartupRepository
) : BasePresenter<MenuView>() {

    /** Reloads the menu from the server every few minutes; stopped while categories or search cover it. */
    inner class Updater {
        private var task: Disposable? = null

        fun start() {
            stop()
            task = Observable.interval(REFRESH_MINUTES, REFRESH_MINUTES, TimeUnit.MINUTES, AppSchedulers.timer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { loadMenu(true) }
                .also { disposables.add(it) }
        }

        fun stop() {
            task?.dispose()
            task = null
        }
    }

    val updater = Updater()

    var menu: Menu? = null
        private set

    /** The current region is reported to the screen once, after the first menu load. */
    private var regionChecked = false

    /** True while the categories overlay or search is open; the toolbar icon then closes it. */
    private var overlayShown = false

    /** Without a chosen brand (first start) a single brand is taken; of several the user picks one in the brand list. */
    private fun brandChosen(): Completable =
        if (brandsRepository.getBrandId() != null) Completable.complete()
        else startupRepository.loadStartup().doOnComplete { if (brandsRepository.isSingleBrand()) AppPreferences.selectedBrandId = brandsRepository.currentBrand().id }

    fun loadMenu(force: Boolean = false) {
        disposables.add(brandChosen().andThen(Maybe.defer { if (brandsRepository.getBrandId() == null) Maybe.empty() else menuRepository.getMenu(force).toMaybe() })
            .subscribeOn(AppSchedulers.ioScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                menu = it
                if (!overlayShown) updater.start()
                view?.showMenu(it)
                view?.scheduleOrderNotification()
                if (!regionChecked) checkRegion()
            }, { view?.showLoadError(it) }, { view?.openBrandList() }))
    }

    private fun checkRegion() {
        regionChecked = true
        disposables.add(regionRepository.get()
            .subscribeOn(AppSchedulers.ioScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.onRegionSelected(it) }, { view?.showLoadError(it) }))
    }

    /** Back to the plain menu: menu icon and periodic refresh. */
    fun resume() {
        overlayShown = false
        view?.setNavigationIconRes(R.drawable.ic_menu)
        updater.start()
    }

    fun onMenuClicked() {
        if (overlayShown) {
            view?.closeOverlay()
            return
        }
        overlayShown = true
        updater.stop()
        view?.setNavigationIconRes(R.drawable.ic_clear)
        view?.showMenuCategories()
    }

    fun onSearchClicked() {
        if (overlayShown) return
        overlayShown = true
        view?.showSearch()
    }

    fun onCartClicked() {
        view?.openCart()
    }

    companion object {
        const val REFRESH_MINUTES = 5L
    }
}
