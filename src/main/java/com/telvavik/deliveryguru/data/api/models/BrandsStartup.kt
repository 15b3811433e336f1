/*
 * Brands and regions, together with the client's status, which defaults to ACTIVE when absent.
 */
package com.telvavik.deliveryguru.data.api.models

import com.telvavik.deliveryguru.entity.ClientStatus

data class BrandsStartup(
    val status: ClientStatus = ClientStatus.ACTIVE,
    val brands: List<Brand> = emptyList(),
    val regions: List<Region> = emptyList(),
)
