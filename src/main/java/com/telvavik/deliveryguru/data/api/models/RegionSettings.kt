/*
 * Feature switches for a region: promo codes with their maximum count, bonus points, and privilege
 * concurrent use. Every switch defaults to off and the count to 0.
 */
package com.telvavik.deliveryguru.data.api.models

data class RegionSettings(
    val promoCodesSettings: PromoCodesSettings = PromoCodesSettings(),
    val pointsSettings: PointsSettings = PointsSettings(),
    val privilegeSettings: PrivilegeSettings = PrivilegeSettings(),
) {
    data class PromoCodesSettings(val enabled: Boolean = false, val maxPromoCodes: Int = 0)
    data class PointsSettings(val enabled: Boolean = false)
    data class PrivilegeSettings(val concurrentUseEnabled: Boolean = false)
}
