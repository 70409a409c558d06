package com.example.api

/**
 * Where the app's server is. The base URL comes from the system property [BASE_URL_PROPERTY]
 * when it is set (runs and tests point the app at this machine with it), else ApiClient.BASE_URL.
 */
object ServerEndpoints {
    const val BASE_URL_PROPERTY = "server.base.url"

    /** The base URLs to try, in order. */
    val endpoints: List<String>
        get() = listOf(computeBaseUrl())

    /** The server's base URL, always ending in "/". */
    fun computeBaseUrl(): String {
        val configured = System.getProperty(BASE_URL_PROPERTY)?.trim().orEmpty()
        return if (configured.isEmpty()) ApiClient.BASE_URL else configured.trimEnd('/') + "/"
    }
}
