/*
 * Drives MainActivity under Robolectric through its Compose UI. The tests cover sign-in with an
 * access code, registration with a referral code, a refused registration, coupon activation,
 * session expiry and sign-out. Each test then checks the "app_prefs" preferences,
 * AccountBlockManager state or the server's own answers. Before every test TestHost starts
 * StubServer, resets the app and binds the playback service. The helpers find nodes by their
 * visible Portuguese text, so changing a label or message in the UI breaks the matching test.
 */
package com.example

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.utils.AccountBlockManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The sign-in and account jobs, through MusicApp as MainActivity starts it, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * The empty rule launches nothing; each test opens MainActivity with ActivityScenario and
     * closes it through use.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The same preferences file the app writes, so the assertions read what the app saved.
     */
    private val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        TestHost.startServer()
        TestHost.resetApp()
        TestHost.bindPlaybackService()
    }

    /** Also runs what the closed activity left on the main looper: dropped, it leaves Compose without frames in the next test. */
    @After
    fun tearDown() {
        // Puts billing back to refusing payment after the coupon test changes it, so later tests
        // start from refusal.
        StubServer.billingAccepts = false
        TestHost.clearScripts()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls for up to 15 seconds for any node containing the text as a substring, and fails the
     * test on timeout.
     */
    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Needs exactly one clickable node with that exact text; none or several fail the call.
     */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /**
     * Fields are found by their label text; waiting first gives the screen time to show them.
     */
    private fun type(field: String, value: String) {
        waitFor(field)
        compose.onNode(hasText(field) and hasClickAction()).performTextInput(value)
    }

    /**
     * The launch returns once the login screen's access code field is visible.
     */
    private fun launchToLogin(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { waitFor("Código de acesso") }

    @Test
    fun emptyAccessCodeShowsTheAppsError() {
        launchToLogin().use {
            click("Entrar")
            waitFor("Senha de acesso inválida ou não cadastrada no painel.")
            // Pressing Entrar with no code typed must leave the app signed out.
            assertFalse(prefs.getBoolean("is_logged_in", false))
        }
    }

    @Test
    fun accessCodeSignsInAndHomeShowsTheExpiredPlan() {
        launchToLogin().use {
            type("Código de acesso", "MEU-CODIGO-1")
            click("Entrar")
            waitFor("Plano expirado")
            assertTrue(prefs.getBoolean("is_logged_in", false))
            assertTrue(prefs.getString("auth_token", null)!!.isNotBlank())
            assertTrue(AccountBlockManager.isPlanExpired.value)
        }
    }

    @Test
    fun registrationWithAnUnknownAndThenAValidReferralCode() {
        // The referrer registers straight through the HTTP API, and its token authorises the
        // referral endpoint.
        val referrerToken = JSONObject(TestHost.post("api/clients/register.php",
            JSONObject().put("nome", "Bia").put("email", "bia@mail.test").put("senha", "segredo1").toString())).getString("token")
        // Fetches the referral data again on each call, so the count read after registration is
        // current.
        fun invites() = JSONObject(TestHost.post("api/referral/code", null, referrerToken)).getJSONObject("data")
        val referralCode = invites().getString("codigo")
        launchToLogin().use {
            click("Não tem conta? Criar conta grátis")
            type("Código de indicação (opcional)", "NAOEXISTE")
            click("Validar")
            waitFor("❌ Código não encontrado")
            // Replaces the refused code instead of appending to it.
            compose.onNode(hasText("Código de indicação (opcional)") and hasClickAction()).performTextReplacement(referralCode)
            click("Validar")
            waitFor("✅ Código válido! Você e Bia")
            type("Nome", "Caio")
            type("E-mail", "caio@mail.test")
            type("Senha", "outrasenha")
            click("Criar conta")
            waitFor("Plano expirado")
            assertTrue(prefs.getBoolean("indicacao_registrada", false))
            // The count rising to 1 shows that the server recorded the new account's referral.
            assertEquals(1, invites().getInt("total_indicacoes"))
        }
    }

    @Test
    fun registrationRefusedShowsTheServersMessageNotANullField() {
        // A refusal with success false, a null error and a message: the screen must show the
        // message.
        TestHost.script("api/clients/register.php", 200, """{"success":false,"error":null,"message":"E-mail já cadastrado"}""")
        launchToLogin().use {
            click("Não tem conta? Criar conta grátis")
            type("Nome", "Rui")
            type("E-mail", "rui@mail.test")
            type("Senha", "senha1")
            click("Criar conta")
            waitFor("E-mail já cadastrado")
            assertFalse(prefs.getBoolean("is_logged_in", false))
        }
    }

    @Test
    fun couponDialogShowsTheRefusalAndAcceptsWhenPaid() {
        TestHost.signIn("CUPOM-USER")
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Plano expirado")
            click("Ativar cupom")
            type("Código do cupom", "BEMVINDO")
            click("Ativar")
            waitFor("Pagamento não confirmado")
            // The second Activate is accepted; the dialog closing is detected by its field
            // disappearing, and 7 days are saved.
            StubServer.billingAccepts = true
            click("Ativar")
            compose.waitUntil(15_000) { compose.onAllNodes(hasText("Código do cupom")).fetchSemanticsNodes().isEmpty() }
            assertEquals(7, prefs.getInt("dias_restantes", 0))
        }
    }

    @Test
    fun expiredSessionAndLogoutReturnToLogin() {
        TestHost.signIn("SESSAO-1")
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Plano expirado")
            // Ends the session directly while Home is shown, as a server-side expiry would.
            AccountBlockManager.handleSessionExpired(context, "Sessão expirada, faça login novamente")
            waitFor("Sessão expirada, faça login novamente")
            type("Código de acesso", "SESSAO-1")
            click("Entrar")
            waitFor("Plano expirado")
            click("Sair da conta")
            waitFor("Código de acesso")
            assertFalse(prefs.getBoolean("is_logged_in", true))
        }
    }
}
