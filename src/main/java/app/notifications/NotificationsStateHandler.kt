/*
 * Acts as a flow collector that either renders notification view states on the activity (kind 0)
 * or forwards each value into a ChannelScope's channel (any other kind). equals and hashCode go
 * through the function reference that each kind stands for, so two handlers with the same owner
 * and kind compare equal. The kind-0 path maps each state onto the activity's view-state manager,
 * binding and adapter.
 */
package app.notifications

import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import channels.ChannelEvent
import channels.ChannelScope
import com.telvavik.deliveryguru.ui.notifications.NotificationsActivity
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.AdaptedFunctionReference
import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.FunctionReferenceImpl

class NotificationsStateHandler(
    val kind: Int,
    val owner: Any,
) : FlowCollector<Any?>, FunctionAdapter {

    override suspend fun emit(value: Any?) {
        when (kind) {
            // Other kinds suspend in send until the channel accepts the event, so a full channel
            // holds back the upstream flow.
            0 -> handleState(activity = owner as NotificationsActivity, state = value as NotificationsViewState)
            else -> (owner as ChannelScope).channel.send(value as ChannelEvent)
        }
    }

    /**
     * Both branches compare in the same way; a collector that is not a FunctionAdapter is never
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return when (kind) {
            0 -> if (other is FlowCollector<*> && other is FunctionAdapter) {
                getFunctionDelegate() == other.getFunctionDelegate()
            } else {
                false
            }
            else -> if (other is FlowCollector<*> && other is FunctionAdapter) {
                getFunctionDelegate() == other.getFunctionDelegate()
            } else {
                false
            }
        }
    }

    /**
     * A new reference is built on each call, so equality rests on the reference's value equality
     * (receiver, name and signature), not on identity.
     */
    override fun getFunctionDelegate(): Function<*> {
        return when (kind) {
            0 -> AdaptedFunctionReference(
                2,
                owner as NotificationsActivity,
                NotificationsActivity::class.java,
                "handleState",
                "handleState(Lcom/telvavik/deliveryguru/ui/notifications/NotificationsViewState;)V",
                4,
            )
            else -> FunctionReferenceImpl(
                2,
                owner as ChannelScope,
                ChannelScope::class.java,
                "send",
                "send(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
                0,
            )
        }
    }

    override fun hashCode(): Int {
        return when (kind) {
            0 -> getFunctionDelegate().hashCode()
            else -> getFunctionDelegate().hashCode()
        }
    }

    private fun handleState(activity: NotificationsActivity, state: NotificationsViewState) {

        when (state) {
            // Hides the content, shows the empty message and sets the state button to 8
            // (View.GONE), so no retry is offered.
            NotificationsStates.EMPTY -> {
                activity.viewStateManager.setContentVisible(false)
                (activity.binding.stateMessage as TextView)
                    .setText(2131886306)
                (activity.binding.stateButton as AppCompatButton).setVisibility(8)
            }

            // Only turns loading on; the next loaded state turns it off through hideLoading.
            NotificationsStates.LOADING -> {
                activity.viewStateManager.setLoading(true)
            }

            // Shows the button (0 is View.VISIBLE) and gives it a new NotificationsRetryListener
            // each time this state arrives, replacing the previous listener.
            NotificationsStates.UNAUTHORIZED -> {
                activity.viewStateManager.setContentVisible(false)
                (activity.binding.stateMessage as TextView)
                    .setText(2131886574)
                (activity.binding.stateButton as AppCompatButton).setVisibility(0)
                (activity.binding.stateButton as AppCompatButton)
                    .setOnClickListener(
                        NotificationsRetryListener(activity = activity, index = 1)
                    )
            }

            is LoadingErrorState -> {
                // The error is mapped to a title and description. Retry is
                // NotificationsClickAction index 1, which pushes into refreshSignal and so starts
                // a new load.
                val error = state.e
                val serverError = activity.errorMapper.map(error)
                activity.viewStateManager.showError(
                    message = serverError.title as String,
                    description = serverError.message as String,
                    onRetry = NotificationsClickAction(
                        activity = activity,
                        index = 1,
                    ),
                )
            }

            is NotificationsLoadedState -> {
                // Replaces the adapter's items as a whole and redraws every row, because
                // notifyDataSetChanged carries no per-item changes.
                val notifications = state.notifications
                activity.viewStateManager.hideLoading()
                activity.notificationsAdapter.items = notifications
                activity.notificationsAdapter.notifyDataSetChanged()
            }

            else -> {
                // A state outside these five cases ends the collection with an exception.
                throw NoWhenBranchMatchedException()
            }
        }
    }
}
