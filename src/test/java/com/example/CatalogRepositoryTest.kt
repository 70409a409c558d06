/*
 * Writes songs and a playlist through MusicCatalogRepository, then reads them back in two ways:
 * through the repository's own queries, and through the Room playlist DAO directly. It checks that
 * fields round-trip and that artist lookup filters correctly. It also checks that a playlist's
 * song order is stored as a JSON id array, and that re-saving a song replaces it where it stands.
 */
package com.example

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.repository.MusicCatalogRepository
import com.example.models.Playlist
import com.example.models.Song
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun songsAndPlaylistsSavedThroughTheRepositoryComeBackFromRoom() = runBlocking {
        val repo = MusicCatalogRepository.getInstance(context)
        val songs = listOf(
            Song(id = "s1", title = "Primeira", artist = "Ana", genre = "Pop", durationSeconds = 200, lyrics = "la la"),
            Song(id = "s2", title = "Segunda", artist = "Bia", genre = "Rock")
        )
        repo.saveSongs(songs)
        // Reversed, so the stored order can only come from the playlist and not from the catalog.
        repo.savePlaylists(listOf(Playlist(id = "p1", name = "Mix", songs = songs.reversed())))

        assertEquals(songs, repo.getLocalSongs())
        assertEquals(listOf(songs[0]), repo.getSongsByArtist("Ana"))
        val playlist = AppDatabase.getDatabase(context).playlistDao().getAllPlaylists().single()
        assertEquals("Mix", playlist.name)
        // songIdsJson holds the ids as a JSON array; it is parsed back to a list to compare the
        // order.
        assertEquals(listOf("s2", "s1"), JSONArray(playlist.songIdsJson).let { a -> List(a.length()) { a.getString(it) } })

        // a song saved again is kept in its new version, in its place
        val renamed = songs[0].copy(title = "Primeira (ao vivo)")
        repo.saveSongs(listOf(renamed))
        // The re-saved s1 stays at index 0 and is not appended after s2.
        assertEquals(listOf(renamed, songs[1]), repo.songsFlow.value)
    }
}
