/*
 * Keeps the song and playlist catalog in memory and backs it with a Room database, exposing both
 * lists as state flows. One process-wide instance comes from getInstance. On construction it loads
 * the stored songs first, then rebuilds playlists by matching each stored JSON list of song ids
 * against those songs, then keeps collecting the song table's flow. The save methods write
 * entities in chunked transactions and only then replace or merge the matching flow value. Any
 * failure is logged and swallowed, so callers get no error.
 */
package com.example.data.repository

import android.content.Context
import android.util.Log
import androidx.room.withTransaction
import com.example.data.local.AppDatabase
import com.example.data.local.entity.PlaylistEntity
import com.example.data.local.entity.SongEntity
import com.example.models.Playlist
import com.example.models.Song
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so instances come only from getInstance.
 */
class MusicCatalogRepository private constructor(private val context: Context) {
    private val database = AppDatabase.getDatabase(context)
    private val songDao = database.songDao()
    private val playlistDao = database.playlistDao()
    /**
     * SupervisorJob keeps a failure in one launched child from cancelling the scope's other
     * children.
     */
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // State flows representing local SQLite data stored in Room database
    private val _songsFlow = MutableStateFlow<List<Song>>(emptyList())
    val songsFlow: StateFlow<List<Song>> = _songsFlow.asStateFlow()

    private val _playlistsFlow = MutableStateFlow<List<Playlist>>(emptyList())
    val playlistsFlow: StateFlow<List<Playlist>> = _playlistsFlow.asStateFlow()

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    // Initialize flows from local DB on startup
    init {
        repositoryScope.launch {
            try {
                val localEntities = songDao.getAllSongs()
                if (localEntities.isNotEmpty()) {
                    val localSongs = localEntities.map { it.toSong() }
                    _songsFlow.value = localSongs
                    Log.d("MusicCatalogRepo", "Instantly loaded ${localSongs.size} songs from local Room database")
                }

                val localPlaylistEntities = playlistDao.getAllPlaylists()
                // Playlists are rebuilt only when songs were loaded first, so stored playlist rows
                // stay out of the flow while the song table is empty.
                if (localPlaylistEntities.isNotEmpty() && _songsFlow.value.isNotEmpty()) {
                    val songsMap = _songsFlow.value.associateBy { it.id }
                    val localPlaylists = localPlaylistEntities.map { entity ->
                        val ids = try {
                            // Malformed JSON falls through to an empty id list, so that playlist
                            // still appears, just with no songs.
                            val jsonArr = org.json.JSONArray(entity.songIdsJson)
                            val list = mutableListOf<String>()
                            for (i in 0 until jsonArr.length()) {
                                list.add(jsonArr.getString(i))
                            }
                            list
                        } catch (e: Exception) {
                            emptyList<String>()
                        }
                        Playlist(
                            id = entity.id,
                            name = entity.name,
                            coverUrl = entity.coverUrl,
                            songs = ids.mapNotNull { songsMap[it] }
                        )
                    }
                    _playlistsFlow.value = localPlaylists
                }
            } catch (e: Throwable) {
                Log.e("MusicCatalogRepo", "Error reading local database on init", e)
            }

            // Observe database changes flow conditionally
            launch {
                // This collector starts only after the initial load above has finished, because it
                // is launched afterwards in the same coroutine.
                songDao.getAllSongsFlow().collect { entities ->
                    if (entities.isNotEmpty()) {
                        val updatedSongs = entities.map { it.toSong() }
                        // The list is replaced only when the row count differs from the held size,
                        // for example 120 rows against 118 held; an empty emission leaves the
                        // current list in place.
                        if (updatedSongs.size != _songsFlow.value.size) {
                            _songsFlow.value = updatedSongs
                        }
                    }
                }
            }
        }
    }

    /**
     * Any exception from the query yields 0 rather than propagating.
     */
    suspend fun getSongCountByArtist(artistName: String): Int = withContext(Dispatchers.IO) {
        try {
            songDao.getSongCountByArtist(artistName)
        } catch (e: Exception) {
            0
        }
    }

    suspend fun getSongsByArtist(artistName: String): List<Song> = withContext(Dispatchers.IO) {
        try {
            songDao.getSongsByArtist(artistName).map { it.toSong() }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Returns the songs already held in memory, or loads them from the local Room database.
     */
    suspend fun getLocalSongs(): List<Song> = withContext(Dispatchers.IO) {
        // A non-empty cached list is returned without querying; only an empty cache triggers a
        // database read.
        if (_songsFlow.value.isNotEmpty()) {
            return@withContext _songsFlow.value
        }
        val localEntities = songDao.getAllSongs()
        val localSongs = localEntities.map { it.toSong() }
        if (localSongs.isNotEmpty()) {
            _songsFlow.value = localSongs
        }
        localSongs
    }

    /**
     * Saves a list of songs in a single database transaction.
     */
    suspend fun saveSongs(songs: List<Song>): Unit = withContext(Dispatchers.IO) {
        // Empty input returns before touching the database or the flow.
        if (songs.isEmpty()) return@withContext
        try {
            // Each entity receives its position in the input list as the index argument.
            val entities = songs.mapIndexed { index, song ->
                SongEntity.fromSong(song, index)
            }
            database.withTransaction {
                // Chunks of 500 run inside one transaction, so all of them commit or none do;
                // 1,200 songs go in as 500, 500 and 200.
                entities.chunked(500).forEach { chunk ->
                    songDao.insertSongs(chunk)
                }
            }

            // Merge the saved songs into the in-memory state flow
            val currentSongs = _songsFlow.value.toMutableList()
            currentSongs.addAll(songs)
            // associateBy keeps the last song for each id at that id's first position, so held [a,
            // b] plus saved [b', c] becomes [a, b', c].
            _songsFlow.value = currentSongs.associateBy { it.id }.values.toList()

            Log.d("MusicCatalogRepo", "Saved ${songs.size} songs into Room SQLite database in single transaction")
        } catch (e: Throwable) {
            Log.e("MusicCatalogRepo", "Failed to save songs to Room", e)
        }
    }

    /**
     * Wipe existing local catalog and save provided songs in a single transaction.
     */
    suspend fun clearAndSaveSongs(songs: List<Song>): Unit = withContext(Dispatchers.IO) {
        // An empty list returns early, so it never clears the stored catalog.
        if (songs.isEmpty()) return@withContext
        try {
            val entities = songs.mapIndexed { index, song ->
                SongEntity.fromSong(song, index)
            }
            database.withTransaction {
                // The clear runs in the same transaction as the inserts, so a failed insert rolls
                // the deletion back too.
                songDao.clearAll()
                entities.chunked(500).forEach { chunk ->
                    songDao.insertSongs(chunk)
                }
            }

            // The flow is set to exactly the given songs, dropping anything held before.
            _songsFlow.value = songs.toList()
            Log.d("MusicCatalogRepo", "Synchronized and saved ${songs.size} songs from panel into Room SQLite in single transaction")
        } catch (e: Throwable) {
            Log.e("MusicCatalogRepo", "Failed to clear and save songs to Room", e)
        }
    }

    suspend fun savePlaylists(playlists: List<Playlist>): Unit = withContext(Dispatchers.IO) {
        if (playlists.isEmpty()) return@withContext
        try {
            val entities = playlists.mapIndexed { index, pl ->
                PlaylistEntity.fromPlaylist(pl, index)
            }
            database.withTransaction {
                // Playlists go in chunks of 200 inside one transaction.
                entities.chunked(200).forEach { chunk ->
                    playlistDao.insertPlaylists(chunk)
                }
            }
            // Unlike saveSongs, this replaces the flow with only the given playlists instead of
            // merging them.
            _playlistsFlow.value = playlists.toList()
            Log.d("MusicCatalogRepo", "Saved ${playlists.size} playlists into Room SQLite database")
        } catch (e: Throwable) {
            Log.e("MusicCatalogRepo", "Failed to save playlists to Room", e)
        }
    }

    suspend fun clearAndSavePlaylists(playlists: List<Playlist>): Unit = withContext(Dispatchers.IO) {
        if (playlists.isEmpty()) return@withContext
        try {
            val entities = playlists.mapIndexed { index, pl ->
                PlaylistEntity.fromPlaylist(pl, index)
            }
            database.withTransaction {
                playlistDao.clearAll()
                entities.chunked(200).forEach { chunk ->
                    playlistDao.insertPlaylists(chunk)
                }
            }
            // The flow is updated only after the transaction succeeds, so an exception leaves the
            // previous list in place.
            _playlistsFlow.value = playlists.toList()
            Log.d("MusicCatalogRepo", "Synchronized and saved ${playlists.size} playlists from panel into Room SQLite database")
        } catch (e: Throwable) {
            Log.e("MusicCatalogRepo", "Failed to clear and save playlists to Room", e)
        }
    }

    companion object {
        /**
         * Volatile makes a write to INSTANCE visible to other threads before they try the lock.
         */
        @Volatile
        private var INSTANCE: MusicCatalogRepository? = null

        fun getInstance(context: Context): MusicCatalogRepository {
            // The second null check inside synchronized stops two threads that both saw null from
            // building two instances.
            return INSTANCE ?: synchronized(this) {
                // The application context is stored, so the long-lived singleton holds no
                // shorter-lived context.
                val instance = INSTANCE ?: MusicCatalogRepository(context.applicationContext)
                INSTANCE = instance
                instance
            }
        }
    }
}
