package com.example.api

import android.content.Context
import com.example.utils.AccountBlockManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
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

    private val loggingInterceptor = HttpLoggingInterceptor().apply {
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
            // Ensure explicit gzip
            val requestWithGzip = originalRequest.newBuilder()
                .header("Accept-Encoding", "gzip")
                .build()

            android.util.Log.d("SYNC", "Iniciando request para: ${requestWithGzip.url}")
            
            try {
                val response = chain.proceed(requestWithGzip)
                android.util.Log.d("SYNC", "Resposta HTTP ${response.code}${requestWithGzip.url}")
                response
            } catch (e: Exception) {
                android.util.Log.e("SYNC", "Falha de rede ao conectar em: ${requestWithGzip.url} - ${e.message}", e)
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

    /**
     * Segue redirecionamentos manualmente (até 4), reenviando o POST com o corpo original.
     */
    private fun executePostWithManualRedirect(request: Request): Pair<Int, String> {
        var currentRequest = request
        var redirectCount = 0
        while (redirectCount < 4) {
            okHttpClient.newCall(currentRequest).execute().use { response ->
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
}
