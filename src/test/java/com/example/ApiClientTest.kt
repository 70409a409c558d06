package com.example

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.api.ApiClient
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The server calls' rules: credentials kept out of URLs and logs, gzip answers unzipped, direct POSTs redirected with their body. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Raw query strings seen by the catalog route, one per request; single() in the catalog test
     * fails on zero or on repeated requests.
     */
    private val asked = mutableListOf<String>()
    private lateinit var other: HttpServer
    /**
     * Reads the port back on each use, because port 0 in setUp leaves the choice to the OS.
     */
    private val otherUrl get() = "http://127.0.0.1:${other.address.port}/"

    @Before
    fun setUp() {
        TestHost.startServer()
        TestHost.resetApp()
        // A server of its own: the catalog (its URL recorded), a gzip answer and a moved register route.
        other = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/api/catalog.php") { ex ->
                asked += ex.requestURI.rawQuery.orEmpty()
                val body = """{"data":{"songs":[{"id":"1","titulo":"Brisa"}]}}""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
            createContext("/gz") { ex ->
                val body = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write("""{"ok":true}""".toByteArray()) } }.toByteArray()
                ex.responseHeaders.add("Content-Encoding", "gzip")
                ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
            createContext("/moved") { ex ->
                ex.responseHeaders.add("Location", TestHost.startServer() + "api/clients/register.php")
                // A length of -1 tells HttpServer there is no response body; close ends the
                // exchange.
                ex.sendResponseHeaders(302, -1); ex.close()
            }
            start()
        }
    }

    @After
    fun tearDown() = other.stop(0)

    @Test
    fun catalogDownloadSendsTheCodeNotThePasswordAndLogsNoQuery() {
        // Signed out once (no user_codigo), the password and the access code are still saved.
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
            .putString("user_password", "senha-secreta").putString("user_license_key", "CAT-1").putString("auth_token", "tok-secreto").commit()
        ShadowLog.clear()
        // Only the private server is listed, so the one recorded query must come from this call.
        assertTrue(runBlocking { ApiClient.downloadCatalogCache(listOf(otherUrl), context) })
        // The query itself is the failure message, so a failed assertion shows what was sent.
        assertTrue(asked.single(), asked.single().contains("code=CAT-1"))
        assertFalse(asked.single().contains("senha-secreta"))
        // The logs were cleared just before the download, so any match here was written by it.
        assertFalse(ShadowLog.getLogs().any { it.msg.contains("tok-secreto") })
    }

    @Test
    fun gzipAnswerReachesTheCallerUnzipped() {
        // Calls the shared OkHttpClient directly; getting the plain JSON back shows the body was
        // inflated before string() read it.
        val text = ApiClient.okHttpClient.newCall(Request.Builder().url(otherUrl + "gz").build()).execute().use { it.body!!.string() }
        assertEquals("""{"ok":true}""", text)
    }

    @Test
    fun directPostFollowsARedirectWithItsBody() {
        val json = JSONObject().put("nome", "Rui").put("email", "rui@mail.test").put("senha", "senha1").toString()
        val (code, body) = ApiClient.postJsonDirect(otherUrl + "moved", json)
        assertEquals(200, code)
        // The token comes only from the register route, so it is present only if the JSON body
        // survived the 302.
        assertTrue(body, JSONObject(body).getString("token").isNotBlank())
    }
}
