/*
 * Runs one of two view-model steps, chosen by kind. Kind 0 turns an authorization flag into a
 * stream of notification view states: loading followed by the loaded list or a mapped error, or a
 * single unauthorized state. Any other kind marks all notifications read on the server when the
 * user is authorized, runs it on the io scheduler and adds the subscription to the view model's
 * disposables.
 */
package app.notifications

import callbacks.CallbackFunction
import renvetro.ErrorMapping
import io.reactivex.rxjava3.core.Completable
import app.callbacks.ActionConsumer
import io.reactivex.rxjava3.core.Observable as ObservableStream
import repository.RepositoryAction
import editprofile.callbacks.ResponseHandler

class NotificationsAuthCheck(
    val owner: NotificationsViewModel,
    val kind: Int,
) : Function1<Any?, Any> {

    override fun invoke(p0: Any?): Any {
        val viewModel = owner
        return when (kind) {
            0 -> {
                val isAuthorized = p0 as Boolean
                if (isAuthorized) {
                    val single = com.bumptech.glide.AppHelpers.withApiErrors(viewModel.notificationRepository.api.loadNotifications())
                    val scheduled = single.subscribeOn(viewModel.appSchedulers.io())
                    val responseHandler = ResponseHandler(1)
                    val mapper = ActionConsumer(28, responseHandler)
                    // The unread flag follows the loaded list until the list is marked read.
                    val mapped = scheduled.doOnSuccess { list -> viewModel.notificationRepository.hasUnread = list.any { it.unread } }.map(mapper)
                    val errorMapping = ErrorMapping(19)
                    // onErrorReturn turns a failed request into an emitted value instead of an
                    // error, so the outer switchMap stream is not ended and later refreshes still
                    // load.
                    val loaded = mapped.onErrorReturn(errorMapping).toObservable()
                    // LOADING is emitted first so the screen shows progress before the request
                    // finishes; concat subscribes to the request only after that value.
                    ObservableStream.concat(ObservableStream.just(NotificationsStates.LOADING), loaded)
                } else {
                    ObservableStream.just(NotificationsStates.UNAUTHORIZED)
                }
            }

            else -> {
                val repository = viewModel.notificationRepository
                // When the user is not authorized, the completable finishes at once and no request
                // is sent.
                val completable = if (!repository.authRepository.isAuthorized()) {
                    Completable.complete()
                } else {
                    val source = com.bumptech.glide.AppHelpers.withApiErrors(repository.api.markAllRead())
                    val action = RepositoryAction(3, repository)
                    source.doOnComplete(action)
                }
                val scheduled = completable.subscribeOn(viewModel.appSchedulers.io())
                val secondaryCallback = CallbackFunction(14)
                val primaryCallback = com.mapbox.maps.module.telemetry.SmallCallbacks(4)
                val observer = scheduled.subscribe(secondaryCallback, primaryCallback)
                viewModel.disposables.add(observer)
                // This kind is used only for its side effect, so it returns Unit.
                Unit
            }
        }
    }
}
