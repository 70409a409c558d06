/*
 * Zero-argument click handler that forwards its stored artist name to the bio callback.
 */
package com.example.ui.home

import kotlin.Unit

class ArtistBioClick(
    private val onArtistBioClick: (String) -> Unit,
    private val artistName: String
) : () -> Unit {
    override fun invoke() {
        onArtistBioClick(artistName)
    }
}
