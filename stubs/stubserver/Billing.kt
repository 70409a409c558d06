// Stand-in for the app's HTTP backend, for tests and the start command (not the real server).
package stubserver

import java.time.LocalDate

/** Days one accepted coupon or trial redemption adds to the account. */
private const val COUPON_DAYS = 7
private const val UNPAID = "Pagamento não confirmado: cupom não aceito."

/** Keys that name the requesting account's access code in coupon requests ("codigo" is the coupon there). */
private val ACCOUNT_KEYS = arrayOf("license_key", "key", "user_code", "userCodigo", "user_codigo")

internal fun billingRoutes() =
    on("GET POST", "api/coupons/redeem", handle = ::redeem) +
        on("POST", "api/trials/redeem", handle = ::redeem) +
        on("GET POST", "api/coupons/validate", handle = ::validate) +
        on("POST", "api/db/cupons/ativar.php", handle = ::activate)

private class Refused(message: String) : Exception(message)

/** Redeems [code] for the request's account, adding [COUPON_DAYS]; refused unless billing accepts. */
private fun redeemFor(c: Call, code: String?): Account {
    if (code == null) throw Refused("Informe o cupom")
    if (!StubServer.billingAccepts) throw Refused(UNPAID)
    val account = Accounts.find(c, *ACCOUNT_KEYS) ?: throw Refused("Conta não encontrada")
    if (!account.coupons.add(code.uppercase())) throw Refused("Cupom já utilizado nesta conta")
    return account.apply { extend(COUPON_DAYS) }
}

private fun period(account: Account) =
    mapOf("data_inicio" to LocalDate.now().toString(), "data_fim" to account.until?.toString(), "dias" to COUPON_DAYS)

/** CouponRedeemResponse, for coupon and trial redemption alike. */
private fun redeem(c: Call): Reply = try {
    val account = redeemFor(c, c.param("code", "codigo", "cupom"))
    Reply(200, mapOf(
        "status" to "success", "success" to true, "message" to "Cupom resgatado: +$COUPON_DAYS dias",
        "freeDays" to COUPON_DAYS, "days_added" to COUPON_DAYS, "validUntil" to account.until?.toString(),
        "clientCode" to account.code, "token" to Accounts.issueToken(account), "client" to account.json(),
        "data" to period(account)
    ))
} catch (e: Refused) {
    Reply(200, mapOf("status" to "error", "success" to false, "message" to e.message, "erro" to e.message))
}

/** CouponValidateResponse: only says whether the coupon would be accepted. */
private fun validate(c: Call): Reply {
    val code = c.param("code", "codigo", "cupom")
    val refused = when {
        code == null -> "Informe o cupom"
        !StubServer.billingAccepts -> UNPAID
        Accounts.find(c, *ACCOUNT_KEYS)?.coupons?.contains(code.uppercase()) == true -> "Cupom já utilizado nesta conta"
        else -> null
    }
    return if (refused != null) Reply(200, mapOf("success" to false, "valid" to false, "message" to refused, "erro" to refused))
    else Reply(200, mapOf("success" to true, "valid" to true, "days_added" to COUPON_DAYS, "message" to "Cupom válido: $COUPON_DAYS dias"))
}

/** ActivateCouponResponse, the older activation path. */
private fun activate(c: Call): Reply = try {
    val account = redeemFor(c, c.param("codigo", "code"))
    Reply(200, mapOf("success" to true, "message" to "Cupom ativado: +$COUPON_DAYS dias", "data" to period(account)))
} catch (e: Refused) {
    Reply(200, mapOf("success" to false, "erro" to e.message))
}
