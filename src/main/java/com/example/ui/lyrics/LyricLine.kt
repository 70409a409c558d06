/*
 * One lyric line: its start time in ms, its text and an optional translation, read and written as
 * JSON through a Moshi adapter.
 */
package com.example.ui.lyrics

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LyricLine(
    val timestampMs: Long,
    val text: String,
    val translation: String? = null
)
