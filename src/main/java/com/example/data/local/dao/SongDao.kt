package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.local.entity.SongEntity
import kotlinx.coroutines.flow.Flow

/**
 * Songs of the local catalog. Lists come back in catalog order (sortOrder).
 */
@Dao
interface SongDao {
    @Query("SELECT * FROM catalog_songs ORDER BY sortOrder ASC")
    suspend fun getAllSongs(): List<SongEntity>

    /**
     * Emits the whole table again after every write to catalog_songs.
     */
    @Query("SELECT * FROM catalog_songs ORDER BY sortOrder ASC")
    fun getAllSongsFlow(): Flow<List<SongEntity>>

    @Query("SELECT COUNT(*) FROM catalog_songs WHERE artist = ?")
    suspend fun getSongCountByArtist(artist: String): Int

    @Query("SELECT * FROM catalog_songs WHERE artist = ? ORDER BY sortOrder ASC")
    suspend fun getSongsByArtist(artist: String): List<SongEntity>

    /**
     * A song whose id is already stored replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSongs(songs: List<SongEntity>)

    @Query("DELETE FROM catalog_songs")
    suspend fun clearAll()
}
