package app.brands

import com.telvavik.deliveryguru.data.api.models.Brand
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.entity.Banner

/** What the brands screen shows (MenuFunctionAdapter kind 5). */
data class BrandsUiState(
    val region: Region, val regions: List<Region>, val showAsTitle: Boolean, val title: CharSequence,
    val brands: List<Brand>, val updateRegions: Boolean, val banners: List<Banner>
)
