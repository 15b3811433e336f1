package app.notifications

import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import bridges.ObservableFlowBlock
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.utils.AppSchedulers
import combiners.Combiner
import flows.FlowBuilders
import flows.StartPolicies
import flowsources.ValueFlow
import fusion.ScalarSupplier
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import listeners.ItemClickListener
import observables.DoOnEachObservable
import observables.EmptyObservable
import observables.SwitchMapObservable
import permissions.NotificationChecker
import reactive.BufferSize
import reactive.ObservableStream
import app.callbacks.AuthRepository
import app.callbacks.NotificationRepository
import rxinternal.RxHelpers
import scalars.ScalarObservable
import subjects.ValueSubject

class NotificationsViewModel(
    val notificationRepository: NotificationRepository,
    authRepository: AuthRepository,
    val appSchedulers: AppSchedulers,
) : BaseViewModel() {
    /**
     * Seeded with Unit, because combineLatest emits only after every source has emitted; the first
     * load then needs only the auth value.
     */
    val refreshSignal: ValueSubject<Unit> = ValueSubject.createDefault(Unit)
    val notificationsState: StateFlow<NotificationsViewState>
    val canNotify: StateFlow<Boolean>

    init {
        val authorizedSubject = authRepository.authorizedSubject
        val combiner = Combiner(5)
        // Each new auth value or refresh signal produces a new combined value.
        val combined = ObservableStream.combineLatest(
            authorizedSubject,
            refreshSignal,
            ItemClickListener(25, combiner),
        )
        val authCheck = NotificationsAuthCheck(this, 0)
        val authMapper = ItemClickListener(26, authCheck)
        val bufferSize = BufferSize.DEFAULT
        RxHelpers.verifyPositive(bufferSize, "bufferSize")
        // Скалярный источник переключается сразу, без подписки на него.
        val switched = if (combined is ScalarSupplier<*>) {
            val value = combined.call()
            if (value == null) EmptyObservable.INSTANCE else ScalarObservable(value, 4, authMapper)
        } else {
            // A new trigger replaces the previous inner stream, so an older load cannot overwrite
            // newer state.
            SwitchMapObservable(combined, authMapper, bufferSize, 1)
        }
        val stateAction = NotificationsAuthCheck(this, 1)
        val onEach = ItemClickListener(27, stateAction)
        val emptyConsumer = RxHelpers.EMPTY_CONSUMER
        val emptyAction = RxHelpers.EMPTY_ACTION
        // Runs mark-all-read for every emitted state, LOADING and UNAUTHORIZED included; when
        // unauthorized it completes without a request.
        val observed = DoOnEachObservable(switched, onEach, emptyConsumer, emptyAction)
        // Holds LOADING until the first upstream state arrives.
        notificationsState = FlowBuilders.fromBlock(ObservableFlowBlock(observed, null))
            .stateIn(viewModelScope, StartPolicies.of(2), NotificationsStates.LOADING)

        val app: App = com.bumptech.glide.d_2.A()
        // Read once here; until the flow emits, the stateIn initial value is false.
        val notificationsDisabled = !NotificationChecker(app).areEnabled()
        canNotify = ValueFlow(17, notificationsDisabled)
            .stateIn(viewModelScope, StartPolicies.of(3), false)
    }
}
