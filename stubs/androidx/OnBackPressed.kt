// Stand-in for androidx.activity ComponentActivity's back-invoker hook-up (renamed internal; posted by DispatchTask kind 17).
package activity

import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class OnBackPressed(private val activity: ComponentActivity) {
    /** From API 33 the dispatcher also takes system back gestures, once the activity is created. */
    fun addObserverForBackInvoker(invoker: OnBackPressedDispatcher) {
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_CREATE && Build.VERSION.SDK_INT >= 33) {
                invoker.setOnBackInvokedDispatcher(activity.onBackInvokedDispatcher)
            }
        })
    }
}
