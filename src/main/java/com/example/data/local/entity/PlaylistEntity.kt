package com.example.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.models.Playlist
import org.json.JSONArray

/**
 * Cópia local de uma [Playlist]: as músicas ficam só como ids em [songIdsJson], na posição
 * [sortOrder] da lista de playlists.
 */
@Entity(tableName = "catalog_playlists")
data class PlaylistEntity(
    @PrimaryKey
    val id: String,
    val name: String,
    val coverUrl: String? = null,
    // JSON array of song id strings, "[]" for a playlist with no songs.
    val songIdsJson: String,
    val sortOrder: Int = 0
) {
    companion object {
        // Only the song ids are kept; the songs themselves are stored in catalog_songs.
        fun fromPlaylist(playlist: Playlist, order: Int = 0): PlaylistEntity = PlaylistEntity(
            id = playlist.id,
            name = playlist.name,
            coverUrl = playlist.coverUrl,
            songIdsJson = JSONArray(playlist.songs.map { it.id }).toString(),
            sortOrder = order
        )
    }
}
