package brands

import com.telvavik.deliveryguru.data.api.models.Brand

/** A brand card's click payload (ClickDispatcher kind 24). */
data class BrandItem(val brand: Brand)
