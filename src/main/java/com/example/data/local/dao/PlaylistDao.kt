package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.local.entity.PlaylistEntity

/**
 * Playlists of the local catalog, in list order (sortOrder).
 */
@Dao
interface PlaylistDao {
    @Query("SELECT * FROM catalog_playlists ORDER BY sortOrder ASC")
    suspend fun getAllPlaylists(): List<PlaylistEntity>

    /**
     * A playlist whose id is already stored replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPlaylists(playlists: List<PlaylistEntity>)

    @Query("DELETE FROM catalog_playlists")
    suspend fun clearAll()
}
