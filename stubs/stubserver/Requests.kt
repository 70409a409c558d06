// Stand-in for the app's HTTP backend, for tests and the start command (not the real server).
package stubserver

import java.time.LocalDate

/** A song request: who asked (access code, device id), what, and the admin's reply. */
class SongRequest(
    val id: Int, val owner: String?, val device: String?, val type: String, val title: String, val artist: String,
    val notes: String?, val reply: String, val day: LocalDate
)

/** The song requests the stand-in holds; its admin side replies to each as it arrives. */
internal object Requests {
    val all = mutableListOf<SongRequest>()

    fun clear() = all.clear()
}

internal fun requestRoutes() =
    on("GET POST", "api/pedidos", "api/pedidos.php", "api/db/pedidos", "api/db/pedidos/index.php", "api/requests") { c ->
        if (c.method == "POST") createRequest(c) else listRequests(c)
    } + on("GET", "api/db/pedidos/listar.php", handle = ::listRequests) +
        on("POST", "api/db/pedidos/criar.php", handle = ::createRequest)

/** Whose request: the signed-in account's code, else the code the request names. */
private fun owner(c: Call) = Accounts.find(c, "codigo", "license_key", "cliente_codigo", "code")?.code
    ?: c.param("codigo", "license_key", "cliente_codigo", "code")

/** A new request needs a title; it is stored with the admin's reply. */
private fun createRequest(c: Call): Reply {
    val title = c.param("title", "musica_titulo", "musica") ?: return fail(400, "Informe o título da música")
    val artist = c.param("artist", "artista").orEmpty()
    val type = c.param("type", "tipo") ?: "song"
    val reply = "Recebemos seu pedido de \"$title\"" + (if (artist.isEmpty()) "" else " ($artist)") + ". Vamos adicioná-lo ao catálogo em breve!"
    val request = SongRequest(Requests.all.size + 1, owner(c), c.param("device_id", "deviceId"), type, title, artist,
        c.param("notes", "observacoes", "observacao"), reply, LocalDate.now())
    Requests.all += request
    return Reply(201, mapOf("success" to true, "id" to "${request.id}", "message" to "Pedido enviado! Acompanhe a resposta em Meus pedidos."))
}

/** The asker's requests (by account code or device id), newest first, with their replies. */
private fun listRequests(c: Call): Reply {
    val owner = owner(c)
    val device = c.param("device_id", "deviceId")
    val mine = Requests.all.filter { (owner != null && it.owner == owner) || (device != null && it.device == device) }.asReversed()
    return Reply(200, mapOf("success" to true, "data" to mine.map {
        mapOf("id" to "${it.id}", "type" to it.type, "title" to it.title, "artist" to it.artist, "notes" to it.notes,
            "status" to "Em análise", "resposta_admin" to it.reply, "created_at" to it.day.toString())
    }))
}
