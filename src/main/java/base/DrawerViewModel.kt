/*
 * Holds the repository and schedulers for drawer requests and the screen to report to.
 */
package base

import com.telvavik.deliveryguru.utils.AppSchedulers
import repository.RegionRepository

/** Drawer state that outlives the screen: the support-link request (ClickDispatcher kind 17). */
class DrawerViewModel(val repository: RegionRepository, val schedulers: AppSchedulers) : BaseViewModel() {
    var view: DrawerView? = null
}
