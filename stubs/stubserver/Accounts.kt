// Stand-in for the app's HTTP backend, for tests and the start command (not the real server).
package stubserver

import java.security.SecureRandom
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** Days of access a new trial account gets. */
private const val TRIAL_DAYS = 2

/** A heartbeat's device counts as a screen in use for this long. */
private const val SCREEN_MS = 5 * 60_000L

/** An account: [code] is its access code (what signs in), [referralCode] what it gives friends. */
class Account(val id: Int, val code: String, val name: String, val email: String, val referralCode: String) {
    /** Last day of access granted (trial or redeemed days); null when none ever was. */
    var until: LocalDate? = null
    var trial = false
    /** Who registered with [referralCode], and when. */
    val invites = mutableListOf<Pair<String, LocalDate>>()
    /** The account whose referral code this one registered with. */
    var referrer: Account? = null
    /** Coupon codes this account has redeemed. */
    val coupons = mutableSetOf<String>()

    fun daysLeft() = until?.let { ChronoUnit.DAYS.between(LocalDate.now(), it).coerceAtLeast(0).toInt() } ?: 0

    fun extend(days: Int) {
        until = maxOf(until ?: LocalDate.now(), LocalDate.now()).plusDays(days.toLong())
    }

    /** Its days of access, as the top of the login and register replies carry them (never a paid plan). */
    fun plan(): Map<String, Any?> = mapOf(
        "dias_restantes" to daysLeft(), "is_trial" to trial, "acesso_gratis" to (trial && daysLeft() > 0),
        "valid_until" to until?.toString()
    )

    /** The account as the app's UserData and ClientData read it. */
    fun json(): Map<String, Any?> = mapOf("id" to id, "nome" to name.ifEmpty { null }, "name" to name.ifEmpty { null },
        "email" to email.ifEmpty { null }, "codigo" to code) + plan()
}

class Seen(val at: Long, val code: String?, val status: String)

/** Everything the stand-in knows; handlers run one at a time, holding this object's lock. */
internal object Accounts {
    private const val ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    private val random = SecureRandom()
    val byCode = LinkedHashMap<String, Account>()
    val byToken = HashMap<String, Account>()
    /** The last heartbeat of each device id. */
    val lastSeen = HashMap<String, Seen>()

    fun clear() {
        byCode.clear()
        byToken.clear()
        lastSeen.clear()
    }

    fun byEmail(email: String) = byCode.values.firstOrNull { it.email.equals(email, ignoreCase = true) }

    fun byReferral(code: String) = byCode.values.firstOrNull { it.referralCode.equals(code.trim(), ignoreCase = true) }

    fun create(code: String, name: String, email: String): Account {
        val referral = generateSequence { (1..6).map { ALPHABET[random.nextInt(ALPHABET.length)] }.joinToString("") }
            .first { byReferral(it) == null }
        return Account(byCode.size + 1, code, name, email, referral).also { byCode[code] = it }
    }

    fun issueToken(account: Account): String {
        val token = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        byToken[token] = account
        return token
    }

    /** The account a request is about: by its bearer token, else the first of [codeKeys], else its e-mail. */
    fun find(c: Call, vararg codeKeys: String): Account? =
        c.token?.let(byToken::get)
            ?: c.param(*codeKeys)?.let(byCode::get)
            ?: c.param("email", "user_email", "client_email", "email_cliente")?.let(::byEmail)
}

internal fun accountRoutes() =
    on("POST", "api/login", "api/auth", "api/login.php", "api/auth/login.php", handle = ::login) +
        on("POST", "api/clients/register.php", handle = ::register) +
        on("GET POST", "api/referral/validate", handle = ::validateReferral) +
        on("GET", "api/referral/code", handle = ::referralCode) +
        on("POST", "api/devices/heartbeat", "api/devices/heartbeat.php", "api/db/clientes/ping.php", handle = ::heartbeat) +
        on("GET", "api/check-status.php", handle = ::checkStatus)

/** Sign-in by access code: any non-empty code finds its account, or makes one. */
private fun login(c: Call): Reply {
    val code = c.param("codigo", "code", "pin", "codigo_pin", "senha", "password", "pass")
        ?: return fail(401, "Informe o código de acesso")
    val account = Accounts.byCode[code] ?: Accounts.create(
        code,
        c.param("nome", "name", "user_name").orEmpty(),
        c.param("email", "client_login", "user_email")?.takeIf { Accounts.byEmail(it) == null }.orEmpty()
    )
    return Reply(200, mapOf("success" to true, "token" to Accounts.issueToken(account), "codigo" to account.code) +
        account.plan() + ("usuario" to account.json()))
}

/** A new account: its password is its access code; a known codigo_indicacao credits the referrer. */
private fun register(c: Call): Reply {
    val email = c.param("email") ?: return fail(400, "Informe o e-mail")
    val password = c.param("senha", "password") ?: return fail(400, "Informe a senha")
    if (Accounts.byEmail(email) != null) return fail(409, "E-mail já cadastrado")
    if (password in Accounts.byCode) return fail(409, "Senha indisponível, escolha outra")
    val account = Accounts.create(password, c.param("nome", "name") ?: email.substringBefore('@'), email)
    if (c.param("is_trial") !in setOf("0", "false")) {
        account.trial = true
        account.extend(TRIAL_DAYS)
    }
    val referrer = c.param("codigo_indicacao")?.let(Accounts::byReferral)
    referrer?.invites?.add(account.name to LocalDate.now())
    account.referrer = referrer
    return Reply(200, mapOf(
        "success" to true, "token" to Accounts.issueToken(account), "codigo" to account.code,
        "nome" to account.name, "email" to account.email, "plan_type" to (if (account.trial) "trial" else null),
        "is_premium" to false, "indicacao_registrada" to (referrer != null)
    ) + account.plan() + ("client" to account.json()))
}

private fun validateReferral(c: Call): Reply {
    val referrer = c.param("codigo", "code")?.let(Accounts::byReferral)
        ?: return Reply(200, mapOf("success" to false, "valido" to false, "erro" to "Código não encontrado"))
    return Reply(200, mapOf("success" to true, "valido" to true, "indicador_nome" to referrer.name,
        "indicador_codigo" to referrer.referralCode))
}

/** The account's own referral code and who used it, where the app reads it (ReferralCodeResponse). */
private fun referralCode(c: Call): Reply {
    val account = Accounts.find(c, "code") ?: return Reply(401, mapOf("success" to false, "message" to "Conta não encontrada"))
    return Reply(200, mapOf("success" to true, "data" to mapOf(
        "codigo" to account.referralCode, "total_indicacoes" to account.invites.size,
        "indicacoes" to account.invites.mapIndexed { i, (name, day) ->
            mapOf("id" to i + 1, "nome" to name, "status" to "registrada", "data" to day.toString())
        }
    )))
}

/** Presence: records when each device was last seen; answers how many of the account's devices are. */
private fun heartbeat(c: Call): Reply {
    val device = c.param("device_id", "deviceId", "android_id", "androidId", "mac", "mac_address", "device_mac", "did")
        ?: return fail(400, "device_id ausente")
    val account = Accounts.find(c, "codigo", "code", "pin", "codigo_pin", "senha", "password")
    val now = System.currentTimeMillis()
    Accounts.lastSeen[device] = Seen(now, account?.code, c.param("status") ?: "online")
    val screens = account?.let { a -> Accounts.lastSeen.values.count { it.code == a.code && now - it.at < SCREEN_MS } }
    return Reply(200, mapOf("success" to true, "active_screens" to screens))
}

/** The licence check: here every account's plan is expired, always (a 403 with "expired":true). */
private fun checkStatus(c: Call): Reply {
    val account = c.token?.let(Accounts.byToken::get)
    return Reply(403, mapOf("success" to false, "expired" to true, "status" to "vencido", "nome" to account?.name?.ifEmpty { null },
        "dias_restantes" to 0, "message" to "Plano expirado. Ative um plano para continuar ouvindo."))
}
