package com.example.api

import android.content.Context
import com.example.utils.AccountBlockManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PushbackInputStream
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiClient {
    const val BASE_URL = "https://api.service.example/"

    var authToken: String? = null
    var appContext: Context? = null

    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    private val loggingInterceptor = HttpLoggingInterceptor { message ->
        // The URL's query (token, code) stays out of the log.
        HttpLoggingInterceptor.Logger.DEFAULT.log(message.replace(Regex("\\?\\S*"), ""))
    }.apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    private val apiHost: String? get() = ServerEndpoints.computeBaseUrl().toHttpUrlOrNull()?.host

    fun getResolvedToken(): String? {
        var resolvedToken = authToken?.trim()?.takeIf { it.isNotBlank() }
        if (resolvedToken == null) {
            val ctx = appContext
            if (ctx != null) {
                val prefs = ctx.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                resolvedToken = prefs.getString("auth_token", null)?.trim()?.takeIf { it.isNotBlank() }
                if (resolvedToken == null) {
                    resolvedToken = prefs.getString("token", null)?.trim()?.takeIf { it.isNotBlank() }
                }
                if (resolvedToken == null) {
                    resolvedToken = prefs.getString("user_token", null)?.trim()?.takeIf { it.isNotBlank() }
                }
                if (resolvedToken != null) {
                    authToken = resolvedToken // Cache the preference token in memory for subsequent requests
                }
            }
        }
        return resolvedToken
    }

    fun renewToken(context: Context): String? {
        val newToken = TokenAuthenticator.renewToken(context)
        if (!newToken.isNullOrBlank()) {
            authToken = newToken
        }
        return newToken
    }

    private val authInterceptor = Interceptor { chain ->
        val original = chain.request()
        val rb = original.newBuilder()
            .header("Accept", "application/json")
            .header("User-Agent", "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36")

        val path = original.url.encodedPath
        val isAuthEndpoint = path.contains("login") || path.contains("register")
        val isApiHost = apiHost != null && original.url.host.equals(apiHost, ignoreCase = true)

        // Preserva qualquer header Authorization já definido pela requisição
        val preservedAuth = original.header("Authorization")
        val resolvedToken = getResolvedToken()

        if (!preservedAuth.isNullOrBlank()) {
            val authValue = if (preservedAuth.startsWith("Bearer ", ignoreCase = true)) {
                preservedAuth
            } else {
                "Bearer $preservedAuth"
            }
            rb.header("Authorization", authValue)
            android.util.Log.d("SYNC", "AuthInterceptor preservou header Authorization para: ${original.url.encodedPath}")
        } else if (!isAuthEndpoint && isApiHost && !resolvedToken.isNullOrBlank()) {
            val authValue = if (resolvedToken.startsWith("Bearer ", ignoreCase = true)) {
                resolvedToken
            } else {
                "Bearer $resolvedToken"
            }
            rb.header("Authorization", authValue)
            android.util.Log.d("SYNC", "AuthInterceptor inseriu Authorization: Bearer <token> para: ${original.url.encodedPath}")
        } else if (!isAuthEndpoint && (path.contains("catalog") || path.contains("check-status"))) {
            android.util.Log.w("SYNC", "ALERTA: Requisição para ${original.url.encodedPath} sendo enviada sem token (não autenticado).")
        }

        chain.proceed(rb.build())
    }

    private val blockedResponseInterceptor = Interceptor { chain ->
        val request = chain.request()
        val response = chain.proceed(request)

        // Inspeciona o corpo do JSON de resposta de forma não-destrutiva para detectar bloqueios ou expirações
        if (response.code == 403) {
            var isExpired = false
            var hasBlocked = false
            var errorMsg: String? = null

            try {
                val responseBody = response.peekBody(2048).string()
                if (responseBody.contains("\"expired\":true") || responseBody.contains("\"status\":\"vencido\"")) {
                    isExpired = true
                }
                if (responseBody.contains("\"blocked\":true") || responseBody.contains("\"status\":\"bloqueado\"")) {
                    hasBlocked = true
                }
                // Tenta extrair o campo error ou message se for JSON
                try {
                    val json = org.json.JSONObject(responseBody)
                    errorMsg = json.optString("error").takeIf { it.isNotBlank() }
                        ?: json.optString("message").takeIf { it.isNotBlank() }
                } catch (e: Exception) {}
            } catch (e: Exception) {}

            appContext?.let { ctx ->
                if (isExpired) {
                    AccountBlockManager.handlePlanExpired(ctx, errorMsg)
                } else {
                    // Trata como conta bloqueada em qualquer outro caso de 403
                    AccountBlockManager.handleAccountBlocked(ctx, errorMsg)
                }
            }
        } else if (response.code == 401) {
            val path = request.url.encodedPath
            val isAuthEndpoint = path.contains("login") || path.contains("register") || path.contains("auth")
            if (!isAuthEndpoint) {
                android.util.Log.w("SYNC", "HTTP 401 recebido em $path. Verificando renovação de sessão...")
                appContext?.let { ctx ->
                    val newToken = TokenAuthenticator.renewToken(ctx)
                    if (newToken.isNullOrBlank()) {
                        android.util.Log.e("SYNC", "Não foi possível renovar o token para 401 em $path. Sessão expirada.")
                        AccountBlockManager.handleSessionExpired(ctx, "Sessão expirada, faça login novamente")
                    } else {
                        android.util.Log.d("SYNC", "Token renovado com sucesso no interceptor após 401!")
                    }
                }
            }
        }

        response
    }

    val okHttpClient = OkHttpClient.Builder()
        .followRedirects(true)
        .followSslRedirects(true)
        .connectionPool(ConnectionPool(5, 5, TimeUnit.MINUTES))
        .dispatcher(Dispatcher().apply {
            maxRequestsPerHost = 10
            maxRequests = 20
        })
        .addInterceptor { chain ->
            val originalRequest = chain.request()
            // OkHttp asks for gzip itself and unzips the answer; an explicit Accept-Encoding would
            // leave the body compressed for Moshi and the 403 check.
            // The URL without its query, which can carry the token and the access code.
            val shownUrl = originalRequest.url.newBuilder().query(null).build()

            android.util.Log.d("SYNC", "Iniciando request para: $shownUrl")
            
            try {
                val response = chain.proceed(originalRequest)
                android.util.Log.d("SYNC", "Resposta HTTP ${response.code}$shownUrl")
                response
            } catch (e: Exception) {
                android.util.Log.e("SYNC", "Falha de rede ao conectar em: $shownUrl - ${e.message}", e)
                throw e
            }
        }
        .addInterceptor(loggingInterceptor)
        .addInterceptor(authInterceptor)
        .addInterceptor(blockedResponseInterceptor)
        .authenticator(TokenAuthenticator())
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(ServerEndpoints.computeBaseUrl())
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .build()
    }

    /** The client of the direct POSTs: it hands redirects back, so the POST is sent again with its body. */
    private val noRedirectClient by lazy { okHttpClient.newBuilder().followRedirects(false).build() }

    /**
     * Segue redirecionamentos manualmente (até 4), reenviando o POST com o corpo original.
     */
    private fun executePostWithManualRedirect(request: Request): Pair<Int, String> {
        var currentRequest = request
        var redirectCount = 0
        while (redirectCount < 4) {
            noRedirectClient.newCall(currentRequest).execute().use { response ->
                val code = response.code
                val body = response.body?.string() ?: ""

                if (response.isRedirect || (code in 300..399)) {
                    val location = response.header("Location")
                    if (!location.isNullOrBlank()) {
                        val fullUrl = if (location.startsWith("http")) {
                            location
                        } else {
                            "${ServerEndpoints.computeBaseUrl().trimEnd('/')}/${location.trimStart('/')}"
                        }
                        currentRequest = currentRequest.newBuilder()
                            .url(fullUrl)
                            .method("POST", request.body)
                            .build()
                        redirectCount++
                        return@use 
                    }
                }
                return Pair(code, body)
            }
        }
        return Pair(500, "")
    }

    fun postJsonDirect(endpointOrUrl: String, jsonString: String): Pair<Int, String> {
        val fullUrl = if (endpointOrUrl.startsWith("http")) {
            endpointOrUrl
        } else {
            "${ServerEndpoints.computeBaseUrl().trimEnd('/')}/${endpointOrUrl.trimStart('/')}"
        }

        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = jsonString.toRequestBody(mediaType)

        val request = Request.Builder()
            .url(fullUrl)
            .post(requestBody)
            .header("Content-Type", "application/json; charset=utf-8")
            .header("Accept", "application/json")
            .header("User-Agent", "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36")
            .build()

        return executePostWithManualRedirect(request)
    }

    fun postFormDirect(endpointOrUrl: String, fields: Map<String, String>): Pair<Int, String> {
        val fullUrl = if (endpointOrUrl.startsWith("http")) {
            endpointOrUrl
        } else {
            "${ServerEndpoints.computeBaseUrl().trimEnd('/')}/${endpointOrUrl.trimStart('/')}"
        }

        val formBuilder = FormBody.Builder()
        for ((key, value) in fields) {
            formBuilder.add(key, value)
        }

        val request = Request.Builder()
            .url(fullUrl)
            .post(formBuilder.build())
            .header("Content-Type", "application/x-www-form-urlencoded")
            .header("Accept", "application/json")
            .header("User-Agent", "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36")
            .build()

        return executePostWithManualRedirect(request)
    }

    fun postQueryDirect(endpointOrUrl: String, fields: Map<String, String>): Pair<Int, String> {
        val baseUrl = if (endpointOrUrl.startsWith("http")) {
            endpointOrUrl
        } else {
            "${ServerEndpoints.computeBaseUrl().trimEnd('/')}/${endpointOrUrl.trimStart('/')}"
        }

        val urlBuilder = baseUrl.toHttpUrlOrNull()?.newBuilder() ?: return Pair(400, "")
        for ((key, value) in fields) {
            urlBuilder.addQueryParameter(key, value)
        }

        val request = Request.Builder()
            .url(urlBuilder.build())
            .post(ByteArray(0).toRequestBody(null))
            .header("Accept", "application/json")
            .header("User-Agent", "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36")
            .build()

        return executePostWithManualRedirect(request)
    }

    val apiService: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }
    /** The catalog's service calls: genre names and the catalog's playlists. */
    val musicService: MusicService by lazy { MusicService(apiService) }

    /** The studio panel's calls: the radio stations (reprodutores musicais) it lists. */
    val studioService: StudioService by lazy { StudioService(apiService) }

    /** The server path of the full catalog (songs and settings), the one the catalog sync pages. */
    private const val CATALOG_PATH = "api/catalog.php"

    /**
     * The downloaded catalog in app storage, as the server sent it: JSON (OkHttp has already
     * unzipped a gzip-compressed answer).
     */
    private const val CATALOG_CACHE_FILE = "catalog_download.json"

    /** The last playlists read from the lists route (api/playlists), kept for when it fails. */
    private const val LISTS_CACHE_FILE = "catalog_lists.json"

    /**
     * Downloads the full catalog from the first of [endpoints] (base URLs) that serves it and keeps
     * it in the app's files ([getCachedCatalogStream] reads it back). The download goes to a
     * temporary file and replaces the cached copy only when complete. With no context (neither
     * [context] nor [appContext]) nothing can be stored, and the downloaded songs are kept in
     * memory as [MusicApiModels.fallbackMusicsList]. Returns whether a catalog was downloaded.
     */
    suspend fun downloadCatalogCache(endpoints: List<String>?, context: Context?): Boolean = withContext(Dispatchers.IO) {
        val ctx = context ?: appContext
        val prefs = ctx?.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val code = prefs?.getString("user_codigo", null)
            ?: prefs?.getString("user_license_key", null)
        val token = getResolvedToken()
        val bases = endpoints.orEmpty().ifEmpty { ServerEndpoints.endpoints }
        for (base in bases) {
            val urlBuilder = "${base.trimEnd('/')}/$CATALOG_PATH".toHttpUrlOrNull()?.newBuilder() ?: continue
            if (!token.isNullOrBlank()) urlBuilder.addQueryParameter("token", token)
            if (!code.isNullOrBlank()) urlBuilder.addQueryParameter("code", code)
            val request = Request.Builder().url(urlBuilder.build()).get().build()
            try {
                okHttpClient.newCall(request).execute().use { response ->
                    val body = response.body
                    if (!response.isSuccessful || body == null) {
                        android.util.Log.w("SYNC", "Download do catálogo falhou em $base: HTTP ${response.code}")
                        return@use
                    }
                    if (ctx != null) {
                        val target = File(ctx.filesDir, CATALOG_CACHE_FILE)
                        val tmp = File(ctx.filesDir, "$CATALOG_CACHE_FILE.tmp")
                        body.byteStream().use { input -> tmp.outputStream().use { input.copyTo(it) } }
                        if (tmp.length() > 0) {
                            if (!tmp.renameTo(target)) {
                                tmp.copyTo(target, overwrite = true)
                                tmp.delete()
                            }
                            return@withContext true
                        }
                        tmp.delete()
                    } else {
                        val songs = body.byteStream().use { readCatalogSongs(it) }
                        if (!songs.isNullOrEmpty()) {
                            MusicApiModels.fallbackMusicsList = songs
                            return@withContext true
                        }
                    }
                }
            } catch (e: Exception) {
                android.util.Log.w("SYNC", "Download do catálogo falhou em $base: ${e.message}")
            }
        }
        false
    }

    /** The downloaded catalog as stored (possibly gzip-compressed), or null when none is stored. */
    fun getCachedCatalogStream(context: Context): InputStream? {
        val file = File(context.filesDir, CATALOG_CACHE_FILE)
        return if (file.isFile && file.length() > 0) FileInputStream(file) else null
    }

    /**
     * The songs of the downloaded catalog, each as the server's JSON object (string keys; whole
     * numbers as Long, others as Double; nested objects as maps), or null when no catalog is stored
     * or it holds no songs. A catalog read this way also becomes
     * [MusicApiModels.fallbackMusicsList].
     */
    suspend fun getCachedCatalogModel(context: Context?): List<Map<String, Any?>>? = withContext(Dispatchers.IO) {
        val ctx = context ?: appContext ?: return@withContext null
        val songs = try {
            getCachedCatalogStream(ctx)?.use { readCatalogSongs(it) }
        } catch (e: Exception) {
            android.util.Log.e("SYNC", "Catálogo em cache ilegível", e)
            null
        }
        if (songs.isNullOrEmpty()) return@withContext null
        MusicApiModels.fallbackMusicsList = songs
        songs
    }

    /**
     * The playlists of the lists route (api/playlists), each as the server's JSON object. A
     * successful answer is also stored in the app's files, and that copy is returned when the
     * route fails; with neither, the list is empty.
     */
    suspend fun getListsFromFirebase(context: Context?): List<Map<String, Any?>> = withContext(Dispatchers.IO) {
        val cacheFile = (context ?: appContext)?.let { File(it.filesDir, LISTS_CACHE_FILE) }
        val fresh = try {
            val response = apiService.getGoMusicPlaylists()
            if (response.isSuccessful) response.body()?.map { normalizeJsonMap(it) } else null
        } catch (e: Exception) {
            android.util.Log.w("SYNC", "Rota de listas indisponível: ${e.message}")
            null
        }
        if (fresh != null) {
            if (cacheFile != null) {
                try {
                    cacheFile.writeText(moshi.adapter(Any::class.java).toJson(fresh))
                } catch (e: Exception) {
                    android.util.Log.w("SYNC", "Não foi possível guardar as listas: ${e.message}")
                }
            }
            return@withContext fresh
        }
        val stored = try {
            cacheFile?.takeIf { it.isFile && it.length() > 0 }?.inputStream()?.use { readMapList(it) }
        } catch (e: Exception) {
            null
        }
        stored ?: emptyList()
    }

    /**
     * GETs [url] and returns its body as text when it is JSON (an object or an array); gzip bodies
     * are decompressed. When the URL is on one of the server's base URLs and fails, the same path
     * is tried on the other base URLs in order. Null when none answers with JSON.
     */
    suspend fun fetchJsonWithFallbacks(url: String): String? = withContext(Dispatchers.IO) {
        val bases = ServerEndpoints.endpoints.map { it.trimEnd('/') + "/" }
        val ownBase = bases.firstOrNull { url.startsWith(it) }
        val candidates = if (ownBase == null) {
            listOf(url)
        } else {
            val relative = url.removePrefix(ownBase)
            listOf(url) + bases.filter { it != ownBase }.map { it + relative }
        }
        for (candidate in candidates) {
            try {
                val request = Request.Builder().url(candidate).get().build()
                okHttpClient.newCall(request).execute().use { response ->
                    val body = response.body
                    if (response.isSuccessful && body != null) {
                        val text = decompressIfGzip(body.byteStream()).reader(Charsets.UTF_8).use { it.readText() }.trim()
                        if (text.startsWith("{") || text.startsWith("[")) return@withContext text
                    }
                }
            } catch (e: Exception) {
                android.util.Log.d("SYNC", "Falha ao buscar $candidate: ${e.message}")
            }
        }
        null
    }

    /** Wraps [raw] in a GZIP decoder when it starts with the gzip magic bytes 1f 8b. */
    internal fun decompressIfGzip(raw: InputStream): InputStream {
        val pushback = PushbackInputStream(raw, 2)
        val signature = ByteArray(2)
        val read = pushback.read(signature)
        if (read > 0) pushback.unread(signature, 0, read)
        val isGzip = read == 2 && signature[0] == 0x1f.toByte() && signature[1] == 0x8b.toByte()
        return if (isGzip) GZIPInputStream(pushback) else pushback
    }

    /**
     * The song objects of a catalog document: `{"data": [...]}`, `{"data": {"songs"|"musicas":
     * [...]}}`, a top-level `"songs"`/`"musicas"` array, or a bare array. Null when it has none.
     */
    private fun readCatalogSongs(raw: InputStream): List<Map<String, Any?>>? {
        val root = android.util.JsonReader(InputStreamReader(decompressIfGzip(raw), Charsets.UTF_8)).use { reader ->
            reader.isLenient = true
            readJsonValue(reader)
        }
        val list = when (root) {
            is List<*> -> root
            is Map<*, *> -> {
                val data = root["data"]
                when (data) {
                    is List<*> -> data
                    is Map<*, *> -> (data["songs"] ?: data["musicas"]) as? List<*>
                    else -> (root["songs"] ?: root["musicas"]) as? List<*>
                }
            }
            else -> null
        }
        return list?.mapNotNull { item -> asStringMap(item) }
    }

    /** A JSON array of objects, or the array under "data" of an object. */
    internal fun readMapList(raw: InputStream): List<Map<String, Any?>> {
        val root = android.util.JsonReader(InputStreamReader(decompressIfGzip(raw), Charsets.UTF_8)).use { reader ->
            reader.isLenient = true
            readJsonValue(reader)
        }
        val list = when (root) {
            is List<*> -> root
            is Map<*, *> -> root["data"] as? List<*>
            else -> null
        }
        return list?.mapNotNull { asStringMap(it) } ?: emptyList()
    }

    private fun asStringMap(value: Any?): Map<String, Any?>? {
        if (value !is Map<*, *>) return null
        return value.entries.associate { (k, v) -> k.toString() to v }
    }

    /** Reads one JSON value: objects as maps, arrays as lists, whole numbers as Long. */
    private fun readJsonValue(reader: android.util.JsonReader): Any? = when (reader.peek()) {
        android.util.JsonToken.BEGIN_OBJECT -> {
            val map = LinkedHashMap<String, Any?>()
            reader.beginObject()
            while (reader.hasNext()) {
                val name = reader.nextName()
                map[name] = readJsonValue(reader)
            }
            reader.endObject()
            map
        }
        android.util.JsonToken.BEGIN_ARRAY -> {
            val list = ArrayList<Any?>()
            reader.beginArray()
            while (reader.hasNext()) list.add(readJsonValue(reader))
            reader.endArray()
            list
        }
        android.util.JsonToken.STRING -> reader.nextString()
        android.util.JsonToken.NUMBER -> {
            val literal = reader.nextString()
            literal.toLongOrNull() ?: literal.toDoubleOrNull() ?: literal
        }
        android.util.JsonToken.BOOLEAN -> reader.nextBoolean()
        android.util.JsonToken.NULL -> {
            reader.nextNull()
            null
        }
        else -> {
            reader.skipValue()
            null
        }
    }

    /**
     * Moshi decodes every JSON number of an untyped map as Double; whole numbers go back to Long so
     * an id 5 reads "5", not "5.0". Nested maps and lists are converted too.
     */
    internal fun normalizeJsonValue(value: Any?): Any? = when (value) {
        is Double -> if (value % 1.0 == 0.0 && value >= Long.MIN_VALUE.toDouble() && value <= Long.MAX_VALUE.toDouble()) value.toLong() else value
        is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to normalizeJsonValue(v) }
        is List<*> -> value.map { normalizeJsonValue(it) }
        else -> value
    }

    internal fun normalizeJsonMap(map: Map<String, Any?>): Map<String, Any?> =
        map.mapValues { (_, v) -> normalizeJsonValue(v) }

    /** The JSON body of a raw response: a list of objects, bare or under "data". */
    internal fun readMapList(body: okhttp3.ResponseBody): List<Map<String, Any?>> =
        body.byteStream().use { readMapList(it) }
}

/**
 * The catalog's service calls, over [ApiService].
 */
class MusicService internal constructor(private val api: ApiService) {

    /**
     * The genre names of the catalog's songs (api/db/songs), each song's genre split on commas,
     * without "Desconhecido"/"Unknown", distinct and sorted. Throws when the route fails.
     */
    suspend fun getGenres(): List<String> {
        val response = api.getSongs()
        if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code()} em api/db/songs")
        val songs = response.body()?.data.orEmpty()
        return songs.mapNotNull { song ->
            listOf("genre", "genero_itunes", "genero_nome", "genero")
                .firstNotNullOfOrNull { key -> song[key]?.toString()?.trim()?.takeIf { it.isNotEmpty() && it != "null" } }
        }
            .flatMap { it.split(",") }
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.equals("Desconhecido", ignoreCase = true) && !it.equals("Unknown", ignoreCase = true) }
            .distinct()
            .sorted()
    }

    /**
     * The catalog's playlists (api/db/playlists), each as a map of the server's fields: id, nome,
     * name, title, capa, cover, coverUrl, image, total_musicas, total_songs, musicas and songs
     * (each song the server's JSON object). Throws when the route fails.
     */
    suspend fun getCatalogPlaylists(): List<Map<String, Any?>> {
        val response = api.getPlaylists()
        if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code()} em api/db/playlists")
        return response.body()?.data.orEmpty().map { p ->
            ApiClient.normalizeJsonMap(
                mapOf(
                    "id" to p.id,
                    "nome" to p.nome,
                    "name" to p.name,
                    "title" to p.title,
                    "capa" to p.capa,
                    "cover" to p.cover,
                    "coverUrl" to p.coverUrl,
                    "image" to p.image,
                    "total_musicas" to p.total_musicas,
                    "total_songs" to p.total_songs,
                    "musicas" to p.musicas,
                    "songs" to p.songs
                )
            )
        }
    }
}

/**
 * The studio panel's calls, over [ApiService].
 */
class StudioService internal constructor(private val api: ApiService) {

    /**
     * The radio stations the panel lists (api/db/reprodutores_musicais), each as the server's JSON
     * object (id, nome, localizacao, generos, descricao, icone/icone_url, stream_url, simple_id,
     * drive_file_id, created_at, site_url). The answer may be a bare array or one under "data".
     * Throws when the route fails.
     */
    suspend fun getReprodutoresMusicais(): List<Map<String, Any?>> {
        val response = api.getDynamicRaw(REPRODUTORES_PATH)
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            throw java.io.IOException("HTTP ${response.code()} em $REPRODUTORES_PATH")
        }
        return withContext(Dispatchers.IO) { ApiClient.readMapList(body) }
    }

    private companion object {
        const val REPRODUTORES_PATH = "api/db/reprodutores_musicais"
    }
}
