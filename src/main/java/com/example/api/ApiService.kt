/*
 * Declares the Retrofit endpoints of a music service client, plus a check that decides whether a
 * login reply really means success. Most operations appear under several paths. The paths vary by
 * .php suffix, api/ versus api/db/ prefix, or English versus Portuguese names, and a call may
 * return a typed model or a raw ResponseBody. Each call is a suspend function that returns a
 * Response. An HTTP error code therefore comes back as an unsuccessful Response, while a
 * connection failure is thrown as an exception. isStrictSuccess reads the LoginResponse type that
 * the login calls return.
 */
package com.example.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    @POST("api/db/cupons/ativar.php")
    suspend fun activateCoupon(
        @Body request: ActivateCouponRequest
    ): Response<ActivateCouponResponse>

    @POST("api/db/pagamentos/checar_status.php")
    suspend fun checarStatus(
        @Body request: ChecarStatusRequest
    ): Response<ChecarStatusResponse>

    @POST("api/db/pagamentos/gerar_pix.php")
    suspend fun gerarPix(
        @Body request: GerarPixRequest
    ): Response<GerarPixResponse>

    /**
     * pingOnline sends the same PingOnlineRequest body as the two heartbeat calls at the end of
     * the interface.
     */
    @POST("api/db/clientes/ping.php")
    suspend fun pingOnline(
        @Body request: PingOnlineRequest
    ): Response<GenericResponse>

    @POST("api/db/cupons/aplicar.php")
    suspend fun applyCoupon(
        @Body request: ApplyCouponRequest
    ): Response<ApplyCouponResponse>

    /**
     * The plan list is reachable through seven GET methods in this interface, all parsed into
     * PlanResponse and differing only in path.
     */
    @GET("api/db/planos/index.php")
    suspend fun getDbPlanosIndexPhp(): Response<PlanResponse>

    @GET("api/db/planos.php")
    suspend fun getDbPlanosPhp(): Response<PlanResponse>

    /**
     * Each identifier is sent under its own query name, and only when it is non-null. For example,
     * userId "42" with every other argument null yields ?user_id=42. Giving the same value to
     * userId and userIdCamel sends both user_id and userId.
     */
    @GET("api/db/pedidos/index.php")
    suspend fun getDbPedidosIndexPhp(
        @Query("user_id") userId: String? = null,
        @Query("userId") userIdCamel: String? = null,
        @Query("email") email: String? = null,
        @Query("user_email") userEmail: String? = null,
        @Query("client_email") clientEmail: String? = null,
        @Query("codigo") codigo: String? = null,
        @Query("license_key") licenseKey: String? = null,
        @Query("device_id") deviceId: String? = null
    ): Response<MusicRequestResponse>

    @GET("api/db/pedidos/listar.php")
    suspend fun getDbPedidosListarPhp(
        @Query("user_id") userId: String? = null,
        @Query("userId") userIdCamel: String? = null,
        @Query("email") email: String? = null,
        @Query("user_email") userEmail: String? = null,
        @Query("client_email") clientEmail: String? = null,
        @Query("codigo") codigo: String? = null,
        @Query("license_key") licenseKey: String? = null,
        @Query("device_id") deviceId: String? = null
    ): Response<MusicRequestResponse>

    @POST("api/db/pedidos/index.php")
    suspend fun createDbPedidosIndexPhp(
        @Body request: MusicRequestCreate
    ): Response<MusicRequestResponse>

    @POST("api/db/pedidos/criar.php")
    suspend fun createPedidosCriarPhp(
        @Body request: MusicRequestCreate
    ): Response<MusicRequestResponse>

    @POST("api/db/pedidos")
    suspend fun createDbPedidos(
        @Body request: MusicRequestCreate
    ): Response<MusicRequestResponse>

    /**
     * Same POST as createDbPedidos, but the reply is left unparsed so the caller can read bodies
     * that don't fit MusicRequestResponse. A ResponseBody can be read only once and should be
     * closed.
     */
    @POST("api/db/pedidos")
    suspend fun createDbPedidosRaw(
        @Body request: MusicRequestCreate
    ): Response<ResponseBody>

    /**
     * The map's entries become the request body through the Retrofit converter, so only string
     * values can be sent.
     */
    @POST("api/db/songRequests")
    suspend fun submitSongRequest(
        @Body request: Map<String, String>
    ): Response<GenericResponse>

    @POST("api/payments/create-pix.php")
    suspend fun createPix(
        @Body request: PixCreateRequest
    ): Response<PixCreateResponse>

    /**
     * The path differs from createPix only by the missing .php, and this call uses its own request
     * and response types.
     */
    @POST("api/payments/create-pix")
    suspend fun createPixGoMusic(
        @Body request: CreatePixGoMusicRequest
    ): Response<CreatePixGoMusicResponse>

    // --- App Updates ---
    @GET("api/admin/app-update")
    suspend fun checkAdminAppUpdate(): Response<UpdateResponse>

@GET("api/app_update.php")
suspend fun getAppUpdatePhp(): Response<UpdateResponse>

@GET("api/app-update.php")
suspend fun getAppUpdateHyphenPhp(): Response<UpdateResponse>

/**
 * platform is always sent and defaults to android. version and current_version are added only when
 * given, so passing just version = v sends platform=android&version=v. This call and the seven
 * update checks after it share the same query parameters.
 */
@GET("api/app/check-update")
suspend fun checkAppCheckUpdate(
    @Query("platform") platform: String = "android",
    @Query("version") version: String? = null,
    @Query("current_version") currentVersion: String? = null
): Response<UpdateResponse>

@GET("api/app-updates/check")
suspend fun checkAppUpdatesHyphenCheck(
    @Query("platform") platform: String = "android",
    @Query("version") version: String? = null,
    @Query("current_version") currentVersion: String? = null
): Response<UpdateResponse>

@GET("api/appUpdates/check")
suspend fun checkAppUpdateCheck(
    @Query("platform") platform: String = "android",
    @Query("version") version: String? = null,
    @Query("current_version") currentVersion: String? = null
): Response<UpdateResponse>

@GET("api/appUpdates/check.php")
suspend fun checkAppUpdateCheckPhp(
    @Query("platform") platform: String = "android",
    @Query("version") version: String? = null,
    @Query("current_version") currentVersion: String? = null
): Response<UpdateResponse>

@GET("api/db/appUpdates")
suspend fun getAppUpdates(
    @Query("platform") platform: String = "android",
    @Query("version") version: String? = null,
    @Query("current_version") currentVersion: String? = null
): Response<UpdateResponse>

@GET("api/db/appUpdates/index.php")
suspend fun getAppUpdatesIndexPhp(
    @Query("platform") platform: String = "android",
    @Query("version") version: String? = null,
    @Query("current_version") currentVersion: String? = null
): Response<UpdateResponse>

@GET("api/db/appUpdates/check")
suspend fun checkDbAppUpdateCheck(
    @Query("platform") platform: String = "android",
    @Query("version") version: String? = null,
    @Query("current_version") currentVersion: String? = null
): Response<UpdateResponse>

@GET("api/db/update/check")
suspend fun checkDbUpdateCheck(
    @Query("platform") platform: String = "android",
    @Query("version") version: String? = null,
    @Query("current_version") currentVersion: String? = null
): Response<UpdateResponse>
    
    // --- Dynamic Generic Endpoints ---
    @GET
    suspend fun getDynamicRaw(@Url url: String): Response<ResponseBody>

    @FormUrlEncoded
    @POST
    suspend fun postDynamicForm(@Url url: String, @FieldMap fields: Map<String, String>): Response<ResponseBody>

    /**
     * The body is serialized by the converter according to its runtime value, since its declared
     * type is Any.
     */
    @POST
    suspend fun postDynamicJson(@Url url: String, @Body body: Any): Response<ResponseBody>

    // --- Static Endpoints ---
    @GET("api/planos")
    suspend fun getPlanosDirect(): Response<PlanResponse>

    @GET("api/planos.php")
    suspend fun getPlanosPhp(): Response<PlanResponse>

    @GET("api/db/plans")
    suspend fun getPlans(): Response<PlanResponse>

    @GET("api/plans")
    suspend fun getPlansDirect(): Response<PlanResponse>

    @GET("api/plans.php")
    suspend fun getPlansPhp(): Response<PlanResponse>

    // --- Login & Check Status ---
    @POST("api/login")
    suspend fun loginDirect(
        @Body request: LoginRequest
    ): Response<LoginResponse>

    @POST("api/login.php")
    suspend fun loginGoMusic(
        @Body request: LoginRequest
    ): Response<LoginResponse>

    /**
     * Sends the same request to the same path as loginGoMusic, with the same types.
     */
    @POST("api/login.php")
    suspend fun login(
        @Body request: LoginRequest
    ): Response<LoginResponse>

    @POST("api/auth/login.php")
    suspend fun loginAuthPhp(
        @Body request: LoginRequest
    ): Response<LoginResponse>

    @POST("api/auth")
    suspend fun loginAuth(
        @Body request: LoginRequest
    ): Response<LoginResponse>

    /**
     * A null authorization adds no Authorization header. Otherwise the string is sent as given, so
     * any scheme prefix must already be in it.
     */
    @GET("api/check-status.php")
    suspend fun checkStatus(
        @Header("Authorization") authorization: String? = null
    ): Response<CheckStatusResponse>
    
    /**
     * Form-encoded login to the same path as the JSON login. The body comes back raw, so the
     * caller parses whatever shape the reply has.
     */
    @FormUrlEncoded
    @POST("api/login.php")
    suspend fun loginForm(
        @FieldMap fields: Map<String, String>
    ): Response<ResponseBody>
    
    @FormUrlEncoded
    @POST("api/auth/login.php")
    suspend fun loginFormAuth(
        @FieldMap fields: Map<String, String>
    ): Response<ResponseBody>

    // --- Catalog & Songs ---
    @GET("api/payments/plans")
    suspend fun getPaymentPlans(): Response<PaymentPlansResponse>

    /**
     * By default it asks for up to 10000 songs from offset 0. search and genero are omitted when
     * null, so getSongs() with no arguments requests limit=10000&offset=0.
     */
    @GET("api/db/songs")
    suspend fun getSongs(
        @Query("limit") limit: Int = 10000,
        @Query("offset") offset: Int = 0,
        @Query("search") search: String? = null,
        @Query("genero") genero: Int? = null
    ): Response<SongResponse>
    
    /**
     * The reply is left as a list of string-keyed maps, so the caller checks field names and value
     * types instead of a model class.
     */
    @GET("api/musicas")
    suspend fun getMusicas(
        @Query("genre") genre: String? = null,
        @Query("search") search: String? = null,
        @Query("limit") limit: Int? = null
    ): Response<List<Map<String, Any>>>
    
    @GET("api/songs")
    suspend fun getGoMusicSongs(
        @Query("genre") genre: String? = null,
        @Query("search") search: String? = null,
        @Query("limit") limit: Int? = null
    ): Response<List<Map<String, Any>>>

    @GET("api/songs/top")
    suspend fun getGoMusicTopSongs(
        @Query("limit") limit: Int = 20
    ): Response<List<Map<String, Any>>>

    /**
     * Takes the same query set as getCatalogRaw, whose path adds .php; only the path differs.
     */
    @GET("api/catalog")
    suspend fun getCatalogNoPhpRaw(
        @Header("Authorization") authorization: String? = null,
        @Query("token") token: String? = null,
        @Query("code") code: String? = null,
        @Query("genero") genero: String? = null,
        @Query("artist_id") artistId: String? = null,
        @Query("artist") artist: String? = null,
        @Query("last_sync") lastSync: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("offset") offset: Int? = null
    ): Response<ResponseBody>

    /**
     * Hits the same path as getCatalogRaw but names the artist query artista instead of artist.
     */
    @GET("api/catalog.php")
    suspend fun getCatalog(
        @Query("artista") artista: String? = null,
        @Query("search") search: String? = null,
        @Query("genero") genero: String? = null,
        @Query("limit") limit: Int? = null
    ): Response<ResponseBody>

    @GET("api/catalog.php")
    suspend fun getCatalogRaw(
        @Header("Authorization") authorization: String? = null,
        @Query("token") token: String? = null,
        @Query("code") code: String? = null,
        @Query("genero") genero: String? = null,
        @Query("artist_id") artistId: String? = null,
        @Query("artist") artist: String? = null,
        @Query("last_sync") lastSync: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("offset") offset: Int? = null
    ): Response<ResponseBody>

    /**
     * Shares its name with the getTopSongs below it. The argument types in a call decide which
     * path is requested, so an Int limit selects this one.
     */
    @GET("api/db/songs/mais_tocadas.php")
    suspend fun getTopSongs(
        @Query("limit") limit: Int = 20
    ): Response<SongResponse>

    @GET("api/user/top-songs")
    suspend fun getTopSongs(
        @Header("Authorization") token: String? = null,
        @Query("code") code: String? = null,
        @Query("mac") mac: String? = null
    ): Response<TopSongsResponse>

    @POST("api/db/songs/play")
    suspend fun registerSongsPlay(
        @Body request: StatsPlaybackRequest
    ): Response<StatsPlaybackResponse>

    @POST("api/stats/playback")
    suspend fun registerStatsPlayback(
        @Body request: StatsPlaybackRequest
    ): Response<StatsPlaybackResponse>

    // --- Playlists ---
    @GET("api/db/playlists")
    suspend fun getPlaylists(): Response<PlaylistResponse>

    @GET("api/db/playlists/index.php")
    suspend fun getPlaylistsPhp(): Response<PlaylistResponse>

    @GET("api/playlists")
    suspend fun getPlaylistsDirect(): Response<PlaylistResponse>

    /**
     * Same GET as getPlaylistsDirect; only the type the reply is parsed into differs.
     */
    @GET("api/playlists")
    suspend fun getGoMusicPlaylists(): Response<List<Map<String, Any>>>

    // --- Artists ---
    @GET("api/db/artists")
    suspend fun getArtists(): Response<ArtistResponse>

    /**
     * artista is required and always sent. artist, id and force are added only when non-null.
     */
    @GET("api/artist.php")
    suspend fun getArtistBio(
        @Query("artista") artista: String,
        @Query("artist") artist: String? = null,
        @Query("id") id: String? = null,
        @Query("force") force: Int? = null
    ): Response<ArtistBioResponse>

    @POST("api/artist.php")
    suspend fun getArtistBioPost(
        @Body request: Map<String, String>
    ): Response<ArtistBioResponse>

    @GET("api/artistas.php")
    suspend fun getArtistasBio(
        @Query("artista") artista: String,
        @Query("artist") artist: String? = null,
        @Query("id") id: String? = null,
        @Query("force") force: Int? = null
    ): Response<ArtistBioResponse>

    @POST("api/artistas.php")
    suspend fun getArtistasBioPost(
        @Body request: Map<String, String>
    ): Response<ArtistBioResponse>

    // --- Notifications ---
    @GET("api/db/notifications")
    suspend fun getNotifications(): Response<NotificationResponse>

    /**
     * target defaults to "all", so leaving it out still sends target=all; only an explicit null
     * drops it. The two notificacoes variants below behave the same way.
     */
    @GET("api/notifications")
    suspend fun getNotificationsRaw(
        @Query("code") code: String? = null,
        @Query("pin") pin: String? = null,
        @Query("target") target: String? = "all"
    ): Response<ResponseBody>

    @GET("api/notificacoes")
    suspend fun getNotificacoesRaw(
        @Query("code") code: String? = null,
        @Query("pin") pin: String? = null,
        @Query("target") target: String? = "all"
    ): Response<ResponseBody>

    @GET("api/notificacoes.php")
    suspend fun getNotificacoesPhpRaw(
        @Query("code") code: String? = null,
        @Query("pin") pin: String? = null,
        @Query("target") target: String? = "all"
    ): Response<ResponseBody>

    // --- Playback & Requests ---
    @POST("api/relatorio_reproducao.php")
    suspend fun recordPlayback(
        @Body request: PlaybackRecordRequest
    ): Response<GenericResponse>

    @POST("api/db/relatorios/reproducao.php")
    suspend fun recordPlaybackDb(
        @Body request: PlaybackRecordRequest
    ): Response<GenericResponse>

    @GET("api/requests")
    suspend fun getRequests(
        @Query("user_id") userId: String? = null,
        @Query("userId") userIdCamel: String? = null,
        @Query("email") email: String? = null,
        @Query("user_email") userEmail: String? = null,
        @Query("client_email") clientEmail: String? = null,
        @Query("codigo") codigo: String? = null,
        @Query("license_key") licenseKey: String? = null,
        @Query("device_id") deviceId: String? = null
    ): Response<MusicRequestResponse>

    @POST("api/requests")
    suspend fun createRequest(
        @Body request: MusicRequestCreate
    ): Response<MusicRequestResponse>

    @POST("api/requests")
    suspend fun createRequestRaw(
        @Body request: MusicRequestCreate
    ): Response<ResponseBody>

    // --- Coupons & Payments ---
    @GET("api/db/cupons/index.php")
    suspend fun getCupons(): Response<CouponResponse>

    /**
     * status defaults to "Ativo" in this call and the two coupon-list calls after it, unless the
     * caller passes another value.
     */
    @GET("api/coupons")
    suspend fun getCoupons(
        @Query("status") status: String = "Ativo"
    ): Response<CouponListResponse>

    @GET("api/coupons.php")
    suspend fun getCouponsPhp(
        @Query("status") status: String = "Ativo"
    ): Response<CouponListResponse>

    @GET("api/db/coupons")
    suspend fun getDbCoupons(
        @Query("status") status: String = "Ativo"
    ): Response<CouponListResponse>

    @GET("api/coupons/validate")
    suspend fun validateCouponGet(
        @Query("code") code: String
    ): Response<CouponValidateResponse>

    @POST("api/coupons/validate")
    suspend fun validateCouponPost(
        @Body request: CouponValidateRequest
    ): Response<CouponValidateResponse>

    @GET("api/coupons/redeem")
    suspend fun redeemCouponGet(
        @Query("code") code: String,
        @Query("license_key") licenseKey: String? = null
    ): Response<CouponRedeemResponse>

    @POST("api/coupons/redeem")
    suspend fun redeemCouponPost(
        @Body request: CouponRedeemRequest
    ): Response<CouponRedeemResponse>

    @POST("api/trials/redeem")
    suspend fun redeemTrialPost(
        @Body request: CouponRedeemRequest
    ): Response<CouponRedeemResponse>

    @POST("api/mercadopago_create_payment.php")
    suspend fun createMercadoPagoPayment(
        @Body request: MercadoPagoCreatePaymentRequest
    ): Response<MercadoPagoCreatePaymentResponse>

    /**
     * orderId is URL-encoded into a single path segment, so a slash inside it cannot add further
     * segments.
     */
    @GET("api/payments/check-order/{order_id}")
    suspend fun checkPaymentOrderStatus(
        @Path("order_id") orderId: String
    ): Response<CheckOrderStatusResponse>

    @POST("api/payments/create-order")
    suspend fun createPaymentOrder(
        @Body request: CreatePaymentOrderRequest
    ): Response<CreatePaymentOrderResponse>

    @POST("api/client/register.php")
    suspend fun registerClientClientRegisterPhp(
        @Body request: AutoRegisterRequest
    ): Response<AutoRegisterResponse>

    @POST("api/clients/register.php")
    suspend fun registerClientGoMusic(
        @Body request: AutoRegisterRequest
    ): Response<AutoRegisterResponse>

    @POST("api/cadastro.php")
    suspend fun registerClientCadastroPhp(
        @Body request: AutoRegisterRequest
    ): Response<AutoRegisterResponse>
    
    // --- Form-encoded Registration ---
    @FormUrlEncoded
    @POST("api/clients/register.php")
    suspend fun registerClientForm(
        @FieldMap fields: Map<String, String>
    ): Response<ResponseBody>

    /**
     * Form-encoded twin of registerClientClientRegisterPhp on the same path, with the reply left
     * raw.
     */
    @FormUrlEncoded
    @POST("api/client/register.php")
    suspend fun registerFormClientRegisterPhp(
        @FieldMap fields: Map<String, String>
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST("api/cadastro.php")
    suspend fun registerFormCadastroPhp(
        @FieldMap fields: Map<String, String>
    ): Response<ResponseBody>

    // --- Registration ---
    @POST("api/register.php")
    suspend fun registerClientRegisterPhp(
        @Body request: AutoRegisterRequest
    ): Response<AutoRegisterResponse>
    
    @FormUrlEncoded
    @POST("api/register.php")
    suspend fun registerFormRegisterPhp(
        @FieldMap fields: Map<String, String>
    ): Response<ResponseBody>

    // --- Extras (Referral & History) ---
    @GET("api/referral/validate")
    suspend fun validateReferralCodeGet(
        @Query("codigo") codigo: String
    ): Response<ValidateReferralResponse>

    /**
     * Sends the code in a JSON body, while validateReferralCodeGet sends it as the codigo query.
     */
    @POST("api/referral/validate")
    suspend fun validateReferralCode(
        @Body request: ValidateReferralRequest
    ): Response<ValidateReferralResponse>

    @GET("api/referral/code")
    suspend fun getReferralCode(
        @Header("Authorization") token: String? = null,
        @Query("code") code: String? = null
    ): Response<ReferralCodeResponse>

    @GET("api/referral/stats")
    suspend fun getReferralStats(
        @Header("Authorization") token: String? = null,
        @Query("code") code: String? = null
    ): Response<ReferralCodeResponse>

    @GET("api/user/referrals")
    suspend fun getUserReferrals(
        @Header("Authorization") token: String? = null,
        @Query("code") code: String? = null
    ): Response<ReferralCodeResponse>

    /**
     * minutes defaults to 30, so history is requested with minutes=30 unless the caller overrides
     * it or passes null to omit it.
     */
    @GET("api/user/history")
    suspend fun getUserHistory(
        @Header("Authorization") token: String? = null,
        @Query("code") code: String? = null,
        @Query("mac") mac: String? = null,
        @Query("minutes") minutes: Int? = 30
    ): Response<PlaybackHistoryResponse>

    // --- Songs Request (Pedidos de Música) ---
    @GET("api/pedidos")
    suspend fun getPedidos(
        @Query("user_id") userId: String? = null,
        @Query("userId") userIdCamel: String? = null,
        @Query("email") email: String? = null,
        @Query("user_email") userEmail: String? = null,
        @Query("client_email") clientEmail: String? = null,
        @Query("codigo") codigo: String? = null,
        @Query("license_key") licenseKey: String? = null,
        @Query("device_id") deviceId: String? = null
    ): Response<MusicRequestResponse>

    @GET("api/pedidos.php")
    suspend fun getPedidosPhp(
        @Query("user_id") userId: String? = null,
        @Query("userId") userIdCamel: String? = null,
        @Query("email") email: String? = null,
        @Query("user_email") userEmail: String? = null,
        @Query("client_email") clientEmail: String? = null,
        @Query("codigo") codigo: String? = null,
        @Query("license_key") licenseKey: String? = null,
        @Query("device_id") deviceId: String? = null
    ): Response<MusicRequestResponse>

    @GET("api/db/pedidos")
    suspend fun getDbPedidos(
        @Query("user_id") userId: String? = null,
        @Query("userId") userIdCamel: String? = null,
        @Query("email") email: String? = null,
        @Query("user_email") userEmail: String? = null,
        @Query("client_email") clientEmail: String? = null,
        @Query("codigo") codigo: String? = null,
        @Query("license_key") licenseKey: String? = null,
        @Query("device_id") deviceId: String? = null
    ): Response<MusicRequestResponse>

    @POST("api/pedidos")
    suspend fun createPedidos(
        @Body request: MusicRequestCreate
    ): Response<MusicRequestResponse>

    @POST("api/pedidos.php")
    suspend fun createPedidosPhp(
        @Body request: MusicRequestCreate
    ): Response<MusicRequestResponse>

    /**
     * Raw-body twin of createPedidos on the same path. createPedidosPhpRaw and
     * createPedidosCriarPhpRaw pair with their typed calls the same way.
     */
    @POST("api/pedidos")
    suspend fun createPedidosRaw(
        @Body request: MusicRequestCreate
    ): Response<ResponseBody>

    @POST("api/pedidos.php")
    suspend fun createPedidosPhpRaw(
        @Body request: MusicRequestCreate
    ): Response<ResponseBody>

    @POST("api/db/pedidos/criar.php")
    suspend fun createPedidosCriarPhpRaw(
        @Body request: MusicRequestCreate
    ): Response<ResponseBody>

    
    // --- Heartbeat ---
    @POST("api/devices/heartbeat")
    suspend fun deviceHeartbeat(
        @Body request: PingOnlineRequest
    ): Response<GenericResponse>

    @POST("api/devices/heartbeat.php")
    suspend fun deviceHeartbeatPhp(
        @Body request: PingOnlineRequest
    ): Response<GenericResponse>
}

/**
 * Runs the rejection checks first and returns false at the first one that matches. It then
 * requires evidence of an account, and finally accepts on an explicit success signal or when no
 * flag was sent. The receiver is nullable, so it can be called directly on a possibly null
 * response body.
 */
fun LoginResponse?.isStrictSuccess(): Boolean {
    if (this == null) return false
    // Any flag that is explicitly false rejects the reply even when another flag is true, so
    // success=true with auth=false returns false.
    if (success == false || auth == false || logged == false) return false
    
    // Verificação de campos de erro diretos
    if (!erro.isNullOrBlank() || !error.isNullOrBlank()) return false
    
    // Análise de texto para mensagens de rejeição
    val msg = (message ?: mensagem ?: "").lowercase().trim()
    // Matches substrings of the trimmed, lowercased message, using message first and mensagem only
    // when message is null. So "Senha incorreta" matches "incorret", and "erro" also matches any
    // message containing "error". Accented and unaccented spellings are both listed, because the
    // match is on raw text fragments.
    if (msg.contains("incorret") || 
        msg.contains("inválid") || 
        msg.contains("invalid") || 
        msg.contains("não encontrad") || 
        msg.contains("nao encontrad") || 
        msg.contains("bloquead") || 
        msg.contains("erro") || 
        msg.contains("fail") || 
        msg.contains("denied") || 
        msg.contains("não existe") || 
        msg.contains("nao existe") || 
        msg.contains("sem permissão")) {
        return false
    }

    // Verificação explícita de status semânticos que indicam falha/expiração
    val stat = (status ?: status_code ?: "").lowercase().trim()
    // Unlike the message, the status must equal one of these values exactly. status is used first
    // and status_code only when status is null, so "error: expired" would not match here.
    when (stat) {
        "0", 
        "false", 
        "error", 
        "erro", 
        "fail", 
        "failed", 
        "disabled", 
        "bloqueado", 
        "unauthorized", 
        "401", 
        "404", 
        "expired", 
        "expirado", 
        "invalid", 
        "invalido", 
        "denied", 
        "limit_exceeded" -> return false
    }
    
    // Avaliação do corpo do servidor (Usuário ou Token válidos)
    val u = usuario ?: user ?: user_info ?: user_data
    // u is the first non-null of the four user fields, and client counts as account evidence on
    // its own.
    val c = client
    
    val hasUserPayload = u != null || c != null
    // A token counts only when it is non-blank, is not the literal text "null", and is longer than
    // five characters. So "abc12" is rejected and "abc123" accepted.
    val hasCodeOrToken = !code.isNullOrBlank() || 
                         !clientCode.isNullOrBlank() || 
                         !pin.isNullOrBlank() || 
                         !codigo.isNullOrBlank() || 
                         !user_code.isNullOrBlank() || 
                         (!token.isNullOrBlank() && token != "null" && token.length > 5)

    // Without a user object, a client, or some code or token, the reply is rejected even when
    // success is true.
    if (!hasUserPayload && !hasCodeOrToken) {
        return false
    }
    
    // Sucesso explícito por sinalizador ou status positivo
    val isExplicitSuccess = success == true || 
                            auth == true || 
                            logged == true || 
                            stat == "ativo" || 
                            stat == "active" || 
                            stat == "success" || 
                            stat == "ok"
                              
    // Reaching the final return means no flag is false, since those were rejected above, and none
    // is true, since those returned here. All three are therefore null, and that return yields
    // true. A reply with account evidence, no error text and no failing status is accepted even
    // without flags or a positive status.
    if (isExplicitSuccess) return true
    
    // Sem sinalizadores explícitos, aceita apenas se nenhum deles foi enviado
    return success == null && auth == null && logged == null
}
