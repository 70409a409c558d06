package com.example.ui.theme

import java.util.concurrent.ConcurrentHashMap

object DynamicPaletteCache {
    private val cache = ConcurrentHashMap<String, RawPaletteData>()

    fun get(key: String): RawPaletteData? = cache[key]

    fun put(key: String, data: RawPaletteData) {
        // Checked before inserting, so size peaks at 101 before the next put clears everything.
        if (cache.size > 100) {
            cache.clear() // drops every entry once the cache grows past 100
        }
        cache[key] = data
    }
}
