/*
 * Gives the current region from the API, choosing and storing the first region when none has been
 * set.
 */
package repository

import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.utils.AppPreferences
import io.reactivex.rxjava3.core.Single
import network.Api

/** The regions; the current one is AppPreferences.geoRegionId. */
class RegionRepository(private val api: Api) {

    /** The current region; with none chosen yet, the first region becomes the current one. */
    fun get(): Single<Region> {
        val id = AppPreferences.geoRegionId
        // 0 means that no region has been chosen; any other id is fetched directly.
        if (id != 0L) return api.region(id)
        // An empty region list fails the Single with NoSuchElementException and stores nothing.
        return regions().map { regions ->
            regions.first().also { AppPreferences.geoRegionId = it.id }
        }
    }

    fun regions(): Single<List<Region>> = api.regions()

    fun fetchSupportLink(): Single<String> = api.supportLink()
}
