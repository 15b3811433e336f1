// Backend stand-in: the app's API served on loopback from in-memory StubData (JDK HttpServer, Gson with the app's models).
package server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Serves the registered route handlers over HTTP on the loopback address; start binds the server
 * and stop releases it so start can run again. A request must match a route's method and segment
 * count, and braced segments become path parameters. The handler's result is sent as JSON with
 * status 200. A thrown HttpError sends its own status with a type field and an errors array, and
 * any other exception sends 500. Paths under legal/ get fixed HTML pages, or a 404 for an unknown
 * page.
 */
class StubServer(val data: StubData = StubData.seed(), val gson: Gson = GsonBuilder().serializeNulls().create()) {

    private class Route(val method: String, val segments: List<String>, val handler: (StubCall) -> Any?)

    private val routes = ArrayList<Route>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    init {
        coreRoutes()
        authRoutes()
        cartRoutes()
        payRoutes()
        geoRoutes()
        ordersRoutes()
        contentRoutes()
    }

    /** Registers [handler] for [method] and [pathPattern] ("api/orders/{id}"); its result is sent as JSON, Unit as `{}`. */
    fun route(method: String, pathPattern: String, handler: (StubCall) -> Any?) {
        routes.add(Route(method.uppercase(), split(pathPattern), handler))
    }

    /** Starts on 127.0.0.1 ([port] 0 = any free port) and returns the base URL for ApiClient. */
    fun start(port: Int = 0): String {
        check(server == null) { "already started" }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        // One thread: routes change the shared data without locks.
        val pool = Executors.newSingleThreadExecutor { Thread(it, "stub-server").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { exchange -> exchange.use { serve(it) } }
        http.createContext("/legal/") { exchange -> exchange.use { servePage(it) } }
        http.start()
        server = http
        executor = pool
        return "http://127.0.0.1:${http.address.port}/"
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun serve(exchange: HttpExchange) {
        var status = 200
        val body = try {
            gson.toJson(dispatch(exchange).let { if (it == Unit || it == null) JsonObject() else it })
        } catch (e: HttpError) {
            status = e.status
            errorJson(e.type, e.title, e.description, e.extra)
        } catch (e: Exception) {
            status = 500
            errorJson("UNKNOWN_ERROR", e.toString(), null)
        }
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The sign-in screen's links (legal/terms, legal/policy, legal/sms-terms) open plain HTML pages, not API JSON. */
    private fun servePage(exchange: HttpExchange) {
        val page = LEGAL_PAGES[exchange.requestURI.rawPath.removePrefix("/legal/")]
        val bytes = (page?.let { (title, text) -> "<html><body><h1>$title</h1><p>$text</p></body></html>" } ?: "Not found").toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        exchange.sendResponseHeaders(if (page == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun dispatch(exchange: HttpExchange): Any? {
        val method = exchange.requestMethod.uppercase()
        val path = exchange.requestURI.rawPath
        val segments = split(path).map { URLDecoder.decode(it, "UTF-8") }
        // The route with the most literal segments wins, so "orders/active" beats "orders/{id}".
        val (route, params) = routes.filter { it.method == method && it.segments.size == segments.size }
            .mapNotNull { r -> match(r.segments, segments)?.let { r to it } }
            .maxByOrNull { (r, _) -> r.segments.count { !it.startsWith("{") } }
            ?: throw HttpError(404, "UNKNOWN_ERROR", "No route for $method $path")
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val call = StubCall(method, path, params, parseQuery(exchange.requestURI.rawQuery), exchange.requestHeaders, text, gson)
        return route.handler(call)
    }

    private fun match(pattern: List<String>, segments: List<String>): Map<String, String>? {
        val params = HashMap<String, String>()
        for (i in pattern.indices) {
            val p = pattern[i]
            if (p.startsWith("{") && p.endsWith("}")) params[p.substring(1, p.length - 1)] = segments[i]
            else if (p != segments[i]) return null
        }
        return params
    }

    private fun errorJson(type: String, title: String, description: String?, extra: Map<String, Any?> = emptyMap()): String {
        val error = JsonObject().apply { addProperty("title", title); addProperty("description", description ?: title) }
        return gson.toJson(JsonObject().apply { addProperty("type", type); add("errors", JsonArray().apply { add(error) }); extra.forEach { (k, v) -> add(k, gson.toJsonTree(v)) } })
    }

    private fun split(path: String) = path.split('/').filter { it.isNotEmpty() }

    companion object {
        private val LEGAL_PAGES = mapOf(
            "terms" to ("Terms of use" to "Orders are prepared and delivered by the chosen restaurant at the prices shown before you confirm."),
            "policy" to ("Privacy policy" to "Your phone number, name and addresses are used only to take and deliver your orders."),
            "sms-terms" to ("Newsletter terms" to "With your consent we send news and offers by SMS; you can turn them off in your profile."),
        )

        fun parseQuery(raw: String?): Map<String, List<String>> =
            raw.orEmpty().split('&').filter { it.isNotEmpty() }.map {
                val eq = it.indexOf('=')
                val key = if (eq < 0) it else it.substring(0, eq)
                URLDecoder.decode(key, "UTF-8") to if (eq < 0) "" else URLDecoder.decode(it.substring(eq + 1), "UTF-8")
            }.groupBy({ it.first }, { it.second })
    }
}
