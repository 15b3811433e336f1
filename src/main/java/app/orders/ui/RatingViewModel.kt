/*
 * Carries saved state, settings and the brands repository for the orders screen, and decides
 * whether rating prompts are manual or automatic.
 */
package app.orders.ui

import androidx.lifecycle.SavedStateHandle
import base.BaseViewModel
import repository.BrandsRepository
import com.telvavik.deliveryguru.entity.RatingPromptType
import com.telvavik.deliveryguru.utils.AppPreferences
import com.yandex.varioqub.config.Varioqub

class RatingViewModel(
    val savedStateHandle: SavedStateHandle,
    val settings: AppPreferences,
    val brandsRepository: BrandsRepository
) : BaseViewModel() {

    /**
     * A stored setting wins; otherwise the remote value "automatic" selects AUTOMATIC and any
     * other value gives MANUAL.
     */
    fun getRatingPromptType(): RatingPromptType {
        // Without a stored choice the remote config decides
        return settings.ratingPromptType
            ?: if (Varioqub.getString("Raiting.section") == "automatic") RatingPromptType.AUTOMATIC
            else RatingPromptType.MANUAL
    }
}
