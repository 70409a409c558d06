/*
 * Runs SongDao's statements for catalog_songs on connections from performSuspending, or from
 * createFlow for the observed list. Every SELECT * result goes through readSongEntities, which
 * resolves columns by name and builds one SongEntity per row. The companion's helpers turn nulls
 * into bindNull on the way in and back into null on the way out. Writes use one INSERT OR REPLACE
 * adapter built in init, and each write to the table makes getAllSongsFlow query and emit again.
 * Every method closes its statement in a finally block.
 */
package com.example.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.local.entity.SongEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Concrete [SongDao]: every query is a prepared statement with its values bound as parameters,
 * run on a connection that [performSuspending] or [createFlow] takes from the database.
 */
public class SongDao_Impl(
  __db: RoomDatabase,
) : SongDao {
  /**
   * The database that hands out connections for every method here.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertSongs call; its 23 columns match the 23
   * placeholders.
   */
  private val __insertAdapterOfSongEntity: EntityInsertAdapter<SongEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSongEntity = object : EntityInsertAdapter<SongEntity>() {
      // Column order here is the bind order below, 1-based.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `catalog_songs` (`id`,`title`,`artist`,`album`,`coverUrl`,`audioUrl`,`genre`,`durationSeconds`,`releaseDate`,`previewUrl`,`lastfmListeners`,`lastfmPlaycount`,`lastfmTags`,`streamNormal`,`streamEconomia`,`streamHd`,`alta320k`,`padrao128k`,`baixa64k`,`capaEconomia`,`driveFileId`,`lyrics`,`sortOrder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // id, title and artist are non-null and bound directly; every other column except sortOrder
      // goes through a null-aware helper.
      protected override fun bind(statement: SQLiteStatement, entity: SongEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.artist)
        bindNullableText(statement, 4, entity.album)
        bindNullableText(statement, 5, entity.coverUrl)
        bindNullableText(statement, 6, entity.audioUrl)
        bindNullableText(statement, 7, entity.genre)
        // Int columns are bound as Long, and readSongEntities narrows them back with toInt.
        bindNullableInt(statement, 8, entity.durationSeconds)
        bindNullableText(statement, 9, entity.releaseDate)
        bindNullableText(statement, 10, entity.previewUrl)
        bindNullableInt(statement, 11, entity.lastfmListeners)
        bindNullableInt(statement, 12, entity.lastfmPlaycount)
        bindNullableText(statement, 13, entity.lastfmTags)
        bindNullableText(statement, 14, entity.streamNormal)
        bindNullableText(statement, 15, entity.streamEconomia)
        bindNullableText(statement, 16, entity.streamHd)
        bindNullableText(statement, 17, entity.alta320k)
        bindNullableText(statement, 18, entity.padrao128k)
        bindNullableText(statement, 19, entity.baixa64k)
        bindNullableText(statement, 20, entity.capaEconomia)
        bindNullableText(statement, 21, entity.driveFileId)
        bindNullableText(statement, 22, entity.lyrics)
        // sortOrder decides the order that every SELECT here returns.
        statement.bindLong(23, entity.sortOrder.toLong())
      }
    }
  }

  /**
   * A plain list: each call reads the whole table once and receives no updates afterwards.
   */
  public override suspend fun getAllSongs(): List<SongEntity> {
    val _sql: String = "SELECT * FROM catalog_songs ORDER BY sortOrder ASC"
    // Read-only and outside a transaction, like every plain @Query read.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Returns the mapped list from the block; the finally below still closes the statement.
        readSongEntities(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Not a suspend function: no query runs until the Flow is collected.
   */
  public override fun getAllSongsFlow(): Flow<List<SongEntity>> {
    val _sql: String = "SELECT * FROM catalog_songs ORDER BY sortOrder ASC"
    // The query runs once on collection and again whenever the invalidation tracker reports a
    // write to catalog_songs.
    return createFlow(__db, false, arrayOf("catalog_songs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Shares the row mapping with the suspend reads, so the flow and getAllSongs return the
        // same list for the same table.
        readSongEntities(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSongCountByArtist(artist: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM catalog_songs WHERE artist = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The single ? is parameter 1. artist is bound as a value, not spliced into the SQL, so
        // quotes in a name need no escaping.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, artist)
        val _result: Int
        // COUNT(*) yields one row even when no song matches, so an unknown artist gives 0; the
        // else branch also gives 0 if no row comes back.
        if (_stmt.step()) {
          // Column 0 holds the count, which SQLite returns as a Long.
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSongsByArtist(artist: String): List<SongEntity> {
    val _sql: String = "SELECT * FROM catalog_songs WHERE artist = ? ORDER BY sortOrder ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Uses the same WHERE as getSongCountByArtist, so for the same table state this list's
        // size equals that count.
        _stmt.bindText(_argIndex, artist)
        readSongEntities(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  // Writes run in a transaction of their own, or join the caller's withTransaction.
  public override suspend fun insertSongs(songs: List<SongEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSongEntity.insert(_connection, songs)
  }

  /**
   * This also counts as a write to catalog_songs, so an active getAllSongsFlow collector receives
   * an empty list.
   */
  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM catalog_songs"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step runs the DELETE, which returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Steps through every row of a `SELECT *` on catalog_songs. Columns are looked up by name, so
   * the order of the table's columns does not matter.
   */
  private fun readSongEntities(_stmt: SQLiteStatement): List<SongEntity> {
    // Indexes are resolved once per statement, before the loop rather than per row; a missing
    // column throws here.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
    val _columnIndexOfArtist: Int = getColumnIndexOrThrow(_stmt, "artist")
    val _columnIndexOfAlbum: Int = getColumnIndexOrThrow(_stmt, "album")
    val _columnIndexOfCoverUrl: Int = getColumnIndexOrThrow(_stmt, "coverUrl")
    val _columnIndexOfAudioUrl: Int = getColumnIndexOrThrow(_stmt, "audioUrl")
    val _columnIndexOfGenre: Int = getColumnIndexOrThrow(_stmt, "genre")
    val _columnIndexOfDurationSeconds: Int = getColumnIndexOrThrow(_stmt, "durationSeconds")
    val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
    val _columnIndexOfPreviewUrl: Int = getColumnIndexOrThrow(_stmt, "previewUrl")
    val _columnIndexOfLastfmListeners: Int = getColumnIndexOrThrow(_stmt, "lastfmListeners")
    val _columnIndexOfLastfmPlaycount: Int = getColumnIndexOrThrow(_stmt, "lastfmPlaycount")
    val _columnIndexOfLastfmTags: Int = getColumnIndexOrThrow(_stmt, "lastfmTags")
    val _columnIndexOfStreamNormal: Int = getColumnIndexOrThrow(_stmt, "streamNormal")
    val _columnIndexOfStreamEconomia: Int = getColumnIndexOrThrow(_stmt, "streamEconomia")
    val _columnIndexOfStreamHd: Int = getColumnIndexOrThrow(_stmt, "streamHd")
    val _columnIndexOfAlta320k: Int = getColumnIndexOrThrow(_stmt, "alta320k")
    val _columnIndexOfPadrao128k: Int = getColumnIndexOrThrow(_stmt, "padrao128k")
    val _columnIndexOfBaixa64k: Int = getColumnIndexOrThrow(_stmt, "baixa64k")
    val _columnIndexOfCapaEconomia: Int = getColumnIndexOrThrow(_stmt, "capaEconomia")
    val _columnIndexOfDriveFileId: Int = getColumnIndexOrThrow(_stmt, "driveFileId")
    val _columnIndexOfLyrics: Int = getColumnIndexOrThrow(_stmt, "lyrics")
    val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
    val _result: MutableList<SongEntity> = mutableListOf()
    // step returns false after the last row, so no match or an empty table gives an empty list.
    while (_stmt.step()) {
      // id, title, artist and sortOrder are read as non-null; every other column may be NULL and
      // goes through the companion helpers.
      val _item: SongEntity = SongEntity(
        id = _stmt.getText(_columnIndexOfId),
        title = _stmt.getText(_columnIndexOfTitle),
        artist = _stmt.getText(_columnIndexOfArtist),
        album = getNullableText(_stmt, _columnIndexOfAlbum),
        coverUrl = getNullableText(_stmt, _columnIndexOfCoverUrl),
        audioUrl = getNullableText(_stmt, _columnIndexOfAudioUrl),
        genre = getNullableText(_stmt, _columnIndexOfGenre),
        durationSeconds = getNullableInt(_stmt, _columnIndexOfDurationSeconds),
        releaseDate = getNullableText(_stmt, _columnIndexOfReleaseDate),
        previewUrl = getNullableText(_stmt, _columnIndexOfPreviewUrl),
        lastfmListeners = getNullableInt(_stmt, _columnIndexOfLastfmListeners),
        lastfmPlaycount = getNullableInt(_stmt, _columnIndexOfLastfmPlaycount),
        lastfmTags = getNullableText(_stmt, _columnIndexOfLastfmTags),
        streamNormal = getNullableText(_stmt, _columnIndexOfStreamNormal),
        streamEconomia = getNullableText(_stmt, _columnIndexOfStreamEconomia),
        streamHd = getNullableText(_stmt, _columnIndexOfStreamHd),
        alta320k = getNullableText(_stmt, _columnIndexOfAlta320k),
        padrao128k = getNullableText(_stmt, _columnIndexOfPadrao128k),
        baixa64k = getNullableText(_stmt, _columnIndexOfBaixa64k),
        capaEconomia = getNullableText(_stmt, _columnIndexOfCapaEconomia),
        driveFileId = getNullableText(_stmt, _columnIndexOfDriveFileId),
        lyrics = getNullableText(_stmt, _columnIndexOfLyrics),
        sortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
      )
      _result.add(_item)
    }
    return _result
  }

  public companion object {
    /**
     * SongEntity has only String and Int columns, so no type converters are required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /**
     * bindText takes a non-null String, so a null value goes to bindNull instead.
     */
    private fun bindNullableText(statement: SQLiteStatement, index: Int, value: String?) {
      if (value == null) {
        statement.bindNull(index)
      } else {
        statement.bindText(index, value)
      }
    }

    /**
     * Same as bindNullableText, for Int values widened to Long.
     */
    private fun bindNullableInt(statement: SQLiteStatement, index: Int, value: Int?) {
      if (value == null) {
        statement.bindNull(index)
      } else {
        statement.bindLong(index, value.toLong())
      }
    }

    /**
     * Checked before reading, so a NULL column maps to null.
     */
    private fun getNullableText(statement: SQLiteStatement, index: Int): String? =
      if (statement.isNull(index)) null else statement.getText(index)

    /**
     * NULL maps to null; otherwise the stored Long is narrowed to Int, which leaves values written
     * from an Int unchanged.
     */
    private fun getNullableInt(statement: SQLiteStatement, index: Int): Int? =
      if (statement.isNull(index)) null else statement.getLong(index).toInt()
  }
}
