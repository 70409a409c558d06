package com.example.api

/**
 * Catalog data the API layer keeps in memory between calls.
 */
object MusicApiModels {
    /**
     * The songs of the last catalog the app read (each the server's JSON object), kept in memory:
     * set when a downloaded catalog is read back ([ApiClient.getCachedCatalogModel]) or, with no
     * app storage to write it to, straight from the download ([ApiClient.downloadCatalogCache]).
     * Empty until a catalog has been read. HomeViewModel falls back to it when no cached catalog
     * can be read.
     */
    @Volatile
    var fallbackMusicsList: List<Map<String, Any?>> = emptyList()
        internal set
}
