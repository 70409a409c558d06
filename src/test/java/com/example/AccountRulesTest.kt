/*
 * Checks the sign-in and account rules without UI. LoginResponse.isStrictSuccess is run on
 * hand-built responses. AccountBlockManager.checkStatusOnServer is run against scripted
 * check-status answers, asserting its result, its state flows and the saved preferences. Every
 * test starts signed in with the server running, and per-path scripts are cleared afterwards.
 */
package com.example

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.api.LoginResponse
import com.example.api.isStrictSuccess
import com.example.utils.AccountBlockManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules sign-in and the account check rest on: a strict login success and the plan check's answers. */
@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        TestHost.startServer()
        TestHost.resetApp()
        // Signing in first gives the status check a stored token to send.
        TestHost.signIn("STATUS-1")
    }

    @After
    fun tearDown() = TestHost.clearScripts()

    @Test
    fun loginSuccessIsStrict() {
        assertFalse((null as LoginResponse?).isStrictSuccess())
        assertFalse("flags alone", LoginResponse(success = true).isStrictSuccess())
        assertFalse("a false flag wins", LoginResponse(success = false, auth = true, token = "abcdef123").isStrictSuccess())
        assertFalse("rejection text", LoginResponse(success = true, token = "abcdef123", message = "Senha incorreta").isStrictSuccess())
        assertFalse("failure status", LoginResponse(token = "abcdef123", status = "expired").isStrictSuccess())
        // The literal text "null" is refused as a token, while "abcdef123" in the next assertion
        // is accepted.
        assertFalse("a short token is no token", LoginResponse(success = true, token = "null").isStrictSuccess())
        assertTrue(LoginResponse(success = true, token = "abcdef123").isStrictSuccess())
        // No success flag and no token, only a codigo field, still counts as success.
        assertTrue("no flags sent", LoginResponse(codigo = "X1").isStrictSuccess())
    }

    /**
     * checkStatusOnServer is suspending, so it is run blocking; every case below expects false.
     */
    private fun check(): Boolean = runBlocking { AccountBlockManager.checkStatusOnServer(context) }

    @Test
    fun standInPlanCheckAnswersExpired() {
        // With nothing scripted, the server answers with an expired plan and 0 days left.
        assertFalse(check())
        assertTrue(AccountBlockManager.isPlanExpired.value)
        assertFalse(AccountBlockManager.isAccountBlocked.value)
        assertEquals(0, prefs.getInt("dias_restantes", -1))
    }

    @Test
    fun forbiddenWithoutExpiryBlocksTheAccount() {
        // A 403 with blocked set and no expiry blocks the account, takes its message from the
        // error field and removes the stored token.
        TestHost.script("api/check-status.php", 403, """{"blocked":true,"error":"Conta bloqueada pelo suporte"}""")
        assertFalse(check())
        assertTrue(AccountBlockManager.isAccountBlocked.value)
        assertEquals("Conta bloqueada pelo suporte", AccountBlockManager.blockedMessage.value)
        assertTrue(prefs.getString("auth_token", null) == null)
    }

    @Test
    fun blockedOrExpiredBodyWithOkStatus() {
        TestHost.script("api/check-status.php", 200, """{"status":"bloqueado","message":"Bloqueada"}""")
        assertFalse(check())
        assertTrue(AccountBlockManager.isAccountBlocked.value)
        // Resetting and signing in again lets the second case start unblocked.
        TestHost.resetApp()
        TestHost.signIn("STATUS-1")
        TestHost.script("api/check-status.php", 200, """{"expired":true,"message":"Venceu"}""")
        assertFalse(check())
        assertEquals("Venceu", AccountBlockManager.expiredMessage.value)
    }

    @Test
    fun unauthorizedThatRenewalCannotFixEndsTheSession() {
        TestHost.script("api/check-status.php", 401, "{}")
        // Both login paths are scripted to fail, so the renewal after the 401 fails whichever path
        // it calls.
        TestHost.script("api/login.php", 401, """{"success":false}""")
        TestHost.script("api/login", 401, """{"success":false}""")
        assertFalse(check())
        assertFalse(prefs.getBoolean("is_logged_in", true))
        assertTrue(prefs.getBoolean("explicitly_logged_out", false))
    }
}
