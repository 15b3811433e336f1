/*
 * Reads the brands from the startup data in AppPreferences on every call, so a newly stored
 * startup or selection shows at once; the brand checks all go through currentBrand.
 */
package repository

import com.telvavik.deliveryguru.data.api.models.Brand
import com.telvavik.deliveryguru.utils.AppPreferences

/** The brands of the stored brands startup and which of them is selected. */
class BrandsRepository {
    private val brands: List<Brand> get() = AppPreferences.brandsStartup?.brands.orEmpty()

    /** The selected brand, else the first one; defaults before any startup was loaded. */
    fun currentBrand(): Brand {
        val id = getBrandId()
        // Example: a selected id of 7 that no brand has falls back to the first brand, and with no
        // brands at all a default Brand is returned.
        return brands.firstOrNull { it.id == id } ?: brands.firstOrNull() ?: Brand()
    }

    fun getProfileSettings(): Brand = currentBrand()

    fun isPromoEnabled(): Boolean = currentBrand().promoEnabled

    /**
     * One brand, or none, counts as single-brand.
     */
    fun isMultiBrand(): Boolean = brands.size > 1

    fun isSingleBrand(): Boolean = !isMultiBrand()

    fun getBrandId(): Int? = AppPreferences.selectedBrandId
}
