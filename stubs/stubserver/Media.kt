// Stand-in for the app's HTTP backend, for tests and the start command (not the real server).
package stubserver

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.sin

/** Seconds of tone of a song outside the catalog (a catalog song's tone lasts its duracao). */
private const val TONE_SECONDS = 3

/** Each quality a song is streamed in: its sample rate and bytes per sample (a request without one gets alta_320k). */
internal val QUALITIES = mapOf("baixa_64k" to (4000 to 1), "padrao_128k" to (8000 to 1), "alta_320k" to (8000 to 2))

/** One stream request: the song id, its quality, the token and code it carried, and the answer's status. */
class Streamed(val id: String, val token: String?, val code: String?, val status: Int, val quality: String? = null)

/** One play report: its [kind] ("stats" for the stats endpoints, "reproducao" for the reports) and its fields. */
class Reported(val kind: String, val params: Map<String, String>)

/** The songs' audio and the play reports, as received (tests read [streams] and [reports]). */
object Media {
    val streams = CopyOnWriteArrayList<Streamed>()
    val reports = CopyOnWriteArrayList<Reported>()
    /** Accounts whose first play already carried their referral bonus. */
    internal val bonusGiven = mutableSetOf<String>()

    fun clear() {
        streams.clear()
        reports.clear()
        bonusGiven.clear()
    }

    /** A mono WAV of [seconds] at [rate] Hz, 8-bit (unsigned) or 16-bit per [bytes], its pitch from [id]. */
    fun tone(id: String, seconds: Int, rate: Int, bytes: Int): ByteArray {
        val samples = rate * seconds
        val hz = 220 + Math.floorMod(id.hashCode(), 440)
        val out = ByteBuffer.allocate(44 + samples * bytes).order(ByteOrder.LITTLE_ENDIAN)
        out.put("RIFF".toByteArray()).putInt(36 + samples * bytes).put("WAVEfmt ".toByteArray())
        out.putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * bytes).putShort(bytes.toShort()).putShort((8 * bytes).toShort())
        out.put("data".toByteArray()).putInt(samples * bytes)
        for (i in 0 until samples) sin(2 * PI * hz * i / rate).let {
            if (bytes == 1) out.put((128 + it * 60).toInt().toByte()) else out.putShort((it * 6000).toInt().toShort())
        }
        return out.array()
    }
}

internal fun mediaRoutes() =
    on("GET", "api/stream.php", handle = ::stream) +
        on("POST", "api/stats/playback", "api/db/songs/play", handle = ::statsPlayback) +
        on("POST", "api/relatorio_reproducao.php", "api/db/relatorios/reproducao.php") { c -> report(c, "reproducao") }

/**
 * A song's audio in its quality, as long as the song, for the token of a signed-in account with
 * that account's code; 403 otherwise.
 */
private fun stream(c: Call): Reply {
    val id = c.param("id") ?: return fail(400, "id ausente")
    val token = c.param("token")
    val code = c.param("code", "codigo")
    val quality = c.param("quality")
    val allowed = token?.let(Accounts.byToken::get)?.code?.let { it == code } == true
    Media.streams += Streamed(id, token, code, if (allowed) 200 else 403, quality)
    if (!allowed) return fail(403, "Acesso negado")
    val (rate, bytes) = QUALITIES[quality] ?: QUALITIES.getValue("alta_320k")
    val seconds = durationOf(id) ?: TONE_SECONDS
    return Reply(200, emptyMap<String, Any?>(), raw = Media.tone(id, seconds, rate, bytes), type = "audio/wav")
}

/** A play: recorded; an account's first play after registering with a referral code carries the bonus. */
private fun statsPlayback(c: Call): Reply {
    report(c, "stats")
    val account = Accounts.find(c, "code", "codigo")
    val referrer = account?.referrer?.takeIf { Media.bonusGiven.add(account.code) }
    if (account != null && referrer != null) {
        account.extend(3)
        referrer.extend(7)
    }
    return Reply(200, mapOf("success" to true, "status" to "ok", "data" to mapOf(
        "registrado" to true, "bonus_aplicado" to (referrer != null),
        "bonus_detalhes" to referrer?.let {
            mapOf("ok" to true, "indicador_id" to it.id, "indicado_id" to account!!.id, "dias_indicador" to 7, "dias_indicado" to 3)
        }
    )))
}

private fun report(c: Call, kind: String): Reply {
    Media.reports += Reported(kind, c.params)
    return Reply(200, mapOf("success" to true, "message" to "Reprodução registrada"))
}
