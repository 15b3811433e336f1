/*
 * Loads the menu on the io scheduler and groups it into MenuBranch items. It delivers them, or the
 * error, to MenuGroupsCallback on the main thread, and sets the loading value to 1 beforehand.
 */
package app.menu

import base.BasePresenter
import menu.MenuRepository
import com.telvavik.deliveryguru.utils.AppSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class MenuPresenter(
    val appSchedulers: AppSchedulers,
    val menuRepository: MenuRepository
) : BasePresenter<base.MvpView>() {

    fun loadMenu() {
        bindLoading { updateLoading(1) }

        // Function index 0 routes invoke to prepareDataForView, with this presenter as the
        // receiver.
        val prepareData = MenuFunctionAdapter(
            1, this, MenuPresenter::class.java, "prepareDataForView",
            "prepareDataForView(Lcom/telvavik/deliveryguru/entity/Menu;)Ljava/util/List;", 0, 0
        )
        val onSuccess = MenuGroupsCallback(this, success = true)
        val onError = MenuGroupsCallback(this, success = false)

        val disposable = menuRepository.getMenu(false)
            .map { menu -> prepareData(menu)!! }
            .subscribeOn(appSchedulers.ioScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onSuccess::invoke, onError::invoke)
        disposables.add(disposable)
    }
}
