/*
 * Runs PlaylistDao's statements on connections handed out by performSuspending. getAllPlaylists
 * prepares its SELECT and looks up each column by name. It then steps through the rows into
 * PlaylistEntity objects and closes the statement in a finally block. insertPlaylists passes the
 * list to a single insert adapter built in init, which binds each entity into an INSERT OR
 * REPLACE. clearAll steps a single DELETE.
 */
package com.example.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.local.entity.PlaylistEntity
import kotlin.reflect.KClass

/**
 * Concrete [PlaylistDao]: every query is a prepared statement run on a connection that
 * [performSuspending] takes from the database.
 */
public class PlaylistDao_Impl(
  __db: RoomDatabase,
) : PlaylistDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertPlaylists call.
   */
  private val __insertAdapterOfPlaylistEntity: EntityInsertAdapter<PlaylistEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPlaylistEntity = object : EntityInsertAdapter<PlaylistEntity>() {
      // Column order here is the bind order below, 1-based.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `catalog_playlists` (`id`,`name`,`coverUrl`,`songIdsJson`,`sortOrder`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlaylistEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmpCoverUrl: String? = entity.coverUrl
        // coverUrl is the only nullable column, so it alone needs an explicit bindNull.
        if (_tmpCoverUrl == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCoverUrl)
        }
        statement.bindText(4, entity.songIdsJson)
        // Widened to Long because SQLite integers are bound as 64-bit; getAllPlaylists narrows it
        // back with toInt.
        statement.bindLong(5, entity.sortOrder.toLong())
      }
    }
  }

  public override suspend fun getAllPlaylists(): List<PlaylistEntity> {
    val _sql: String = "SELECT * FROM catalog_playlists ORDER BY sortOrder ASC"
    // Read-only and outside a transaction, like every plain @Query read.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each lookup throws if the result has no column of that name.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCoverUrl: Int = getColumnIndexOrThrow(_stmt, "coverUrl")
        val _columnIndexOfSongIdsJson: Int = getColumnIndexOrThrow(_stmt, "songIdsJson")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _result: MutableList<PlaylistEntity> = mutableListOf()
        // step returns false after the last row, so an empty table gives an empty list.
        while (_stmt.step()) {
          val _tmpCoverUrl: String?
          if (_stmt.isNull(_columnIndexOfCoverUrl)) {
            _tmpCoverUrl = null
          } else {
            _tmpCoverUrl = _stmt.getText(_columnIndexOfCoverUrl)
          }
          val _item: PlaylistEntity = PlaylistEntity(
            id = _stmt.getText(_columnIndexOfId),
            name = _stmt.getText(_columnIndexOfName),
            coverUrl = _tmpCoverUrl,
            songIdsJson = _stmt.getText(_columnIndexOfSongIdsJson),
            sortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          )
          _result.add(_item)
        }
        _result
      } finally {
        // Runs even when reading a row throws, so the prepared statement is always released.
        _stmt.close()
      }
    }
  }

  // Writes run in a transaction of their own, or join the caller's withTransaction.
  public override suspend fun insertPlaylists(playlists: List<PlaylistEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPlaylistEntity.insert(_connection, playlists)
  }

  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM catalog_playlists"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step runs the DELETE; it returns no rows, so the result is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * PlaylistEntity has only String and Int columns, so no type converters are required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
