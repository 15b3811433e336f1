/*
 * Sets fields on events, restaurant and feedback screens and returns false for any other target.
 * The view-model hook makes a new FeedbackActivity.Photos for that exact class and returns null
 * for every other class.
 */
package di

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.telvavik.deliveryguru.ui.about.FeedbackActivity
import com.telvavik.deliveryguru.ui.events.EventsActivity
import com.telvavik.deliveryguru.ui.restaurant.RestaurantActivity

/** Events, feedback and restaurant screens get the api (and the feedback screen the regions). */
internal fun AppComponent.injectContent(target: Any): Boolean {
    when (target) {
        is EventsActivity -> target.api = api
        is RestaurantActivity -> target.api = api
        is FeedbackActivity -> {
            target.api = api
            target.regionRepository = regionRepository
        }
        else -> return false
    }
    return true
}

/** The feedback screen's picked photos. */
internal fun AppComponent.contentViewModel(cls: Class<*>, handle: SavedStateHandle): ViewModel? =
    if (cls == FeedbackActivity.Photos::class.java) FeedbackActivity.Photos() else null
