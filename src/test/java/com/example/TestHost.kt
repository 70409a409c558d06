package com.example

import android.app.Application
import android.content.Context
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.example.api.ApiClient
import com.example.api.ServerEndpoints
import com.example.models.Song
import com.example.ui.home.HomeViewModel
import com.example.ui.PlaybackService
import com.example.utils.AccountBlockManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The test host: what Android does for the app and Robolectric doesn't (binding PlaybackService
 * when the player connects), the stand-in server the app is pointed at, and a signed-in start.
 */
object TestHost {
    private val scripted = ConcurrentHashMap<String, Pair<Int, String>>()

    /** The app's server in tests: the stand-in, behind a front that answers the paths a test scripts. */
    private val front: String by lazy {
        val stub = StubServer.start()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val (code, body) = scripted[ex.requestURI.path.trim('/')]?.let { it.first to it.second.toByteArray() } ?: run {
                val conn = URL(stub.trimEnd('/') + ex.requestURI).openConnection() as HttpURLConnection
                conn.requestMethod = ex.requestMethod
                ex.requestHeaders.forEach { (k, v) -> if (k != null && k != "Host" && k != "Content-length") conn.setRequestProperty(k, v.first()) }
                conn.setRequestProperty("X-Forwarded-Host", ex.requestHeaders.getFirst("Host")) // absolute URLs name the front
                val sent = ex.requestBody.readBytes()
                if (sent.isNotEmpty()) { conn.doOutput = true; conn.outputStream.use { it.write(sent) } }
                conn.responseCode to ((if (conn.responseCode < 400) conn.inputStream else conn.errorStream)?.readBytes() ?: ByteArray(0))
            }
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        "http://127.0.0.1:${server.address.port}/"
    }

    /** Starts the stand-in server (once per run) and points the app at it. */
    fun startServer(): String = front.also { System.setProperty(ServerEndpoints.BASE_URL_PROPERTY, it) }

    /** Answers [path] with [code] and [body] instead of the stand-in, until [clearScripts]. */
    fun script(path: String, code: Int, body: String) { scripted[path] = code to body }

    fun clearScripts() = scripted.clear()

    /** Forgets what the app keeps in memory across tests: the account flags and the token. */
    fun resetApp() {
        AccountBlockManager.unblockAndLogout(ApplicationProvider.getApplicationContext())
        ApiClient.authToken = null
    }

    /** Saves a signed-in session for [code] the way runLogin does, with a token from the stand-in. */
    fun signIn(code: String, name: String = "Ana Lima") {
        val body = JSONObject(post("api/login", JSONObject().put("codigo", code).toString()))
        ApplicationProvider.getApplicationContext<Application>().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
            .putString("user_name", name).putString("user_codigo", code).putString("user_password", code)
            .putString("auth_token", body.getString("token")).putBoolean("is_logged_in", true)
            .putBoolean("explicitly_logged_out", false).commit()
    }

    /** A JSON POST (or a GET with no [json]) to the stand-in; the reply body. */
    fun post(path: String, json: String?, token: String? = null): String {
        val request = Request.Builder().url(startServer() + path)
        json?.let { request.post(it.toRequestBody("application/json".toMediaType())) }
        token?.let { request.header("Authorization", "Bearer $it") }
        return OkHttpClient().newCall(request.build()).execute().use { it.body!!.string() }
    }

    /** The stand-in's songs by id as the app fetches them (HomeViewModel.fetchData, signed in), the main looper run meanwhile. */
    fun fetchedSongs(store: ViewModelStore): Map<String, Song> {
        val home = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[HomeViewModel::class.java].also { it.fetchData() }
        loop { home.songs.value.isNotEmpty() && !home.isLoading.value }
        return home.songs.value.associateBy { it.id }
    }

    /** Runs the main looper in 10 ms steps of its clock until [done]. */
    fun loop(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
    }

    private var running: PlaybackService? = null

    fun bindPlaybackService() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The media session registry is static: the last test's session goes first (its
        // application, and so its player's receivers, are gone already).
        running?.sessions?.forEach { it.release() }
        val service = Robolectric.buildService(PlaybackService::class.java).create().get().also { running = it }
        val binder = service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java), binder)
    }
}
