/*
 * Keeps song bookmarks in memory as an observable list and persists them as JSON in shared
 * preferences. The stored list is read once when the instance is built. Every add or remove builds
 * a new list, publishes it, then writes it back. A separate flow holds the id of the bookmark
 * chosen for looping, and removing that bookmark clears it. One process-wide instance is obtained
 * through getInstance.
 */
package com.example.utils

import android.content.Context
import android.content.SharedPreferences
import com.example.models.SongBookmark
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SongBookmarkManager private constructor(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("song_bookmarks_prefs", Context.MODE_PRIVATE)
    private val moshi: Moshi = Moshi.Builder().build()
    private val listType: ParameterizedType = Types.newParameterizedType(List::class.java, SongBookmark::class.java)
    private val adapter: JsonAdapter<List<SongBookmark>> = moshi.adapter<List<SongBookmark>>(listType)

    /**
     * Must stay below prefs and adapter, because loadBookmarks runs during construction and reads
     * both.
     */
    private val _bookmarks = MutableStateFlow<List<SongBookmark>>(loadBookmarks())
    val bookmarks: StateFlow<List<SongBookmark>> = _bookmarks.asStateFlow()

    // Id of the bookmark currently selected for looping, or null when none is
    private val _activeLoopBookmarkId = MutableStateFlow<String?>(null)
    val activeLoopBookmarkId: StateFlow<String?> = _activeLoopBookmarkId.asStateFlow()

    private fun loadBookmarks(): List<SongBookmark> {
        val savedJson = prefs.getString("saved_bookmarks", null)
        val items = if (savedJson != null) {
            try {
                // A stored JSON null yields null here, and unparseable text throws; both fall back
                // to an empty list.
                adapter.fromJson(savedJson) ?: emptyList()
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        } else {
            emptyList()
        }
        return items
    }

    private fun saveBookmarks(list: List<SongBookmark>) {
        // Published before serializing, so collectors see the change even if the write below
        // fails.
        _bookmarks.value = list
        try {
            val json = adapter.toJson(list)
            // apply writes asynchronously, so callers do not wait on storage.
            prefs.edit().putString("saved_bookmarks", json).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addBookmark(songId: String, songTitle: String, songArtist: String, timestampMs: Long, label: String = "Momento Marcado", colorHex: String = "#3B82F6"): SongBookmark {
        val newBookmark = SongBookmark(
            id = UUID.randomUUID().toString(),
            songId = songId,
            songTitle = songTitle,
            songArtist = songArtist,
            timestampMs = timestampMs,
            label = label.ifBlank { "Momento Marcado" },
            colorTagHex = colorHex
        )
        val currentList = _bookmarks.value.toMutableList()
        currentList.add(0, newBookmark) // put newest at the top
        saveBookmarks(currentList)
        return newBookmark
    }

    /**
     * Clearing the loop id first keeps it from pointing at a bookmark no longer in the list.
     */
    fun removeBookmark(id: String) {
        if (_activeLoopBookmarkId.value == id) {
            _activeLoopBookmarkId.value = null
        }
        val currentList = _bookmarks.value.filter { it.id != id }
        saveBookmarks(currentList)
    }

    fun getBookmarksForSong(songId: String): List<SongBookmark> {
        // Stored order is newest-first, so this re-sorts by playback position: marks at 90000 ms
        // and 30000 ms come back as 30000, then 90000.
        return _bookmarks.value.filter { it.songId == songId }.sortedBy { it.timestampMs }
    }

    fun setLoopBookmark(bookmarkId: String?) {
        _activeLoopBookmarkId.value = bookmarkId
    }

    companion object {
        @Volatile
        private var instance: SongBookmarkManager? = null

        fun getInstance(context: Context): SongBookmarkManager {
            // Double-checked locking with the volatile field creates at most one instance across
            // threads.
            return instance ?: synchronized(this) {
                instance ?: SongBookmarkManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
}
