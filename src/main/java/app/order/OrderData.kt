/*
 * Holds the four results that OrderPresenter.loadOrder zips together before unpacking them into
 * showOrder.
 */
package app.order

import com.telvavik.deliveryguru.data.api.models.Profile
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.entity.UiOrder

data class OrderData(
    val order: UiOrder,
    val region: Region,
    val profile: Profile,
    val totalOrdersCount: Int
) {
    /**
     * Labels itself Data, not OrderData.
     */
    override fun toString(): String =
        "Data(order=$order, region=$region, profile=$profile, totalOrdersCount=$totalOrdersCount)"
}
