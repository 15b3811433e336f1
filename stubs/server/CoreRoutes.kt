// Backend stand-in: startup, brands, regions, profile and menu calls of network.Api.
package server

import com.telvavik.deliveryguru.data.api.models.BrandsStartup
import com.telvavik.deliveryguru.data.api.models.MenuResponse
import com.telvavik.deliveryguru.data.api.models.SaveProfileRequest
import com.telvavik.deliveryguru.data.api.models.StartupResponse
import com.telvavik.deliveryguru.data.api.models.StopListResponse

fun StubServer.coreRoutes() {
    // The client block is the caller's: status for everyone, points only when signed in.
    route("GET", "startup") { call ->
        val phone = call.header("Authorization")?.removePrefix("Bearer ")?.let { data.sessions[it] }
        data.startup.copy(client = StartupResponse.Client(data.clientStatus, phone?.let { data.bonusPoints[it] } ?: 0f))
    }
    route("GET", "brands/startup") { BrandsStartup(data.clientStatus, data.brands, data.regions) }
    route("GET", "regions") { data.regions }
    route("GET", "regions/{id}") { call -> data.region(call.param("id").toLong()) }
    route("GET", "regions/{id}/settings") { call ->
        val region = data.region(call.param("id").toLong())
        data.regionSettings[region.id] ?: throw HttpError(404, "NOT_FOUND", "No settings for region ${region.id}")
    }
    route("GET", "support/link") { data.supportLink }

    route("GET", "profile") { call -> data.profiles.getValue(data.phoneOf(call)) }
    route("PUT", "profile") { call ->
        val phone = data.phoneOf(call)
        val request = call.body<SaveProfileRequest>()
        if (request.email.isNotEmpty() && !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(request.email)) {
            throw HttpError(400, "VALIDATION_ERROR", "Invalid email", "Check the email address")
        }
        data.profiles.getValue(phone).copy(
            name = request.name.trim(), email = request.email, birthday = request.birthday, gender = request.gender,
            emailSubscriptionEnabled = request.emailSubscriptionEnabled, smsSubscriptionEnabled = request.smsSubscriptionEnabled
        ).also { data.profiles[phone] = it }
    }

    route("GET", "brands/{brandId}/menu") { call ->
        val menu = data.menu(call.param("brandId").toInt())
        MenuResponse(menu.items.toList(), menu.tags.toList())
    }
    route("GET", "brands/{brandId}/menu/groups") { call -> data.menu(call.param("brandId").toInt()).groups }
    route("GET", "brands/{brandId}/stoplist") { call ->
        val menu = data.menu(call.param("brandId").toInt())
        StopListResponse(menu.stopItems.toList(), menu.stopModifiers.toList())
    }
}
