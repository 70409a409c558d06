// Stand-in for the app's HTTP backend, for tests and the start command (not the real server).
package stubserver

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One request as a handler sees it: the query string and the body (a JSON object or form fields)
 * merged into one map of strings, the body's over the query's. Nested JSON values are left out.
 */
class Call(val params: Map<String, String>, private val authorization: String?, val host: String? = null, val method: String = "GET") {
    /** The value of the first of [keys] that is present and not blank. */
    fun param(vararg keys: String): String? =
        keys.firstNotNullOfOrNull { params[it]?.trim()?.ifEmpty { null } }

    /** The Authorization header's token, without "Bearer ". */
    val token: String?
        get() = authorization?.trim()?.let { if (it.startsWith("Bearer ", true)) it.substring(7).trim() else it }
            ?.ifEmpty { null }
}

/** A reply: a JSON object or array (null values are left out), or the bytes of [raw], a ByteArray body or a [file], sent as [type]. */
class Reply(val code: Int, val body: Any, val type: String? = null, val file: File? = null, val raw: ByteArray? = null)

internal fun fail(code: Int, erro: String) = Reply(code, mapOf("success" to false, "erro" to erro))

internal class Route(val methods: List<String>, val handle: (Call) -> Reply)

/** The same handler under each of [paths] (relative, no leading slash) for the space-separated [methods]. */
internal fun on(methods: String, vararg paths: String, handle: (Call) -> Reply): Map<String, Route> =
    paths.associateWith { Route(methods.split(' '), handle) }

/** A file under stubs/data/ (or -Dstubs.data.dir): where endpoints that serve fixed content keep it. */
internal fun dataFile(name: String) = File(System.getProperty("stubs.data.dir") ?: "stubs/data", name)

object StubServer {
    /** Whether coupon and trial redemptions are accepted (paid); only a test sets it. */
    @Volatile
    var billingAccepts = false

    /** Every path served. A new group of endpoints (catalog, playlists...) adds its map here. */
    private val routes = accountRoutes() + billingRoutes() + catalogRoutes() + requestRoutes() + updateRoutes() + mediaRoutes()
    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    /** Starts the server on a free port of 127.0.0.1, once; returns its base URL, ending in "/". */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
            it.executor = pool
            it.createContext("/", ::serve)
            it.start()
            server = it
        }
        return "http://127.0.0.1:${running.address.port}/"
    }

    /** Stops the server and forgets its state. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
        synchronized(Accounts) { Accounts.clear(); Requests.clear(); Media.clear() }
    }

    private fun serve(ex: HttpExchange) {
        try {
            val route = routes[ex.requestURI.path.trim('/')]
            val params = try { params(ex) } catch (e: Exception) { null }
            val reply = when {
                route == null -> fail(404, "not found")
                ex.requestMethod !in route.methods -> fail(405, "method not allowed")
                params == null -> fail(400, "corpo inválido")
                else -> try {
                    val call = Call(params, ex.requestHeaders.getFirst("Authorization"), host = ex.requestHeaders.getFirst("X-Forwarded-Host") ?: ex.requestHeaders.getFirst("Host"), method = ex.requestMethod)
                    synchronized(Accounts) { route.handle(call) }
                } catch (e: Exception) {
                    fail(500, "erro interno: $e")
                }
            }
            val bytes = reply.raw ?: reply.file?.readBytes() ?: reply.body as? ByteArray ?: json.toJson(reply.body).toByteArray()
            ex.responseHeaders.set("Content-Type", reply.type ?: if (reply.file != null) "application/octet-stream" else "application/json; charset=utf-8")
            ex.sendResponseHeaders(reply.code, bytes.size.toLong())
            ex.responseBody.write(bytes)
        } finally {
            ex.close()
        }
    }

    private fun params(ex: HttpExchange): Map<String, String> {
        val out = LinkedHashMap<String, String>()
        ex.requestURI.rawQuery?.let { out += form(it) }
        val text = ex.requestBody.readBytes().decodeToString().trim()
        when {
            text.isEmpty() -> {}
            text.startsWith("{") -> (json.fromJson(text) as Map<*, *>).forEach { (k, v) ->
                if (v != null && v !is Map<*, *> && v !is List<*>) out["$k"] = if (v is Double && v % 1.0 == 0.0) "${v.toLong()}" else "$v"
            }
            else -> out += form(text)
        }
        return out
    }

    private fun form(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
    }
}
