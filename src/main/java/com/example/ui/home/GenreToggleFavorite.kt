/*
 * Click handler that passes its song to the player view model's favorite toggle.
 */
package com.example.ui.home

import com.example.models.Song
import com.example.ui.PlayerViewModel

class GenreToggleFavorite(
    private val playerViewModel: PlayerViewModel,
    private val song: Song
) : () -> Unit {
    override fun invoke() {
        playerViewModel.toggleFavorite(song)
    }
}
