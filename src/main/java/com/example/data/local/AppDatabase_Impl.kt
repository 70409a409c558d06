/*
 * Implements the AppDatabase schema on Room: it creates, drops and validates the catalog_songs and
 * catalog_playlists tables, registers both for change tracking and clearing, and hands out one
 * lazily built DAO of each type. Room asks createOpenDelegate for a delegate when the file is
 * opened. The delegate creates the tables on a fresh file and runs onOpen on every open, while
 * onValidateSchema compares the live tables with the expected layout. The schema version 2 and the
 * identity hash passed to the delegate must agree with the hash row written into
 * room_master_table.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.example.data.local.dao.PlaylistDao
import com.example.data.local.dao.PlaylistDao_Impl
import com.example.data.local.dao.SongDao
import com.example.data.local.dao.SongDao_Impl
import kotlin.reflect.KClass

class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first songDao() call and reused after that; the default synchronized mode of lazy
   * means concurrent first calls still yield a single SongDao_Impl bound to this database.
   */
  private val _songDao: Lazy<SongDao> = lazy {
    SongDao_Impl(this)
  }

  /**
   * Built once on first use, the same way as _songDao, for the playlist DAO.
   */
  private val _playlistDao: Lazy<PlaylistDao> = lazy {
    PlaylistDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 2 matches the @Database version on AppDatabase. The second argument is the same hash
    // that createAllTables stores in room_master_table, so a file stamped with another hash is
    // treated as a different schema.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2, "c7eb2fce37f4abceb70a7e4f9d30bf82", "90dbdb399c11a7637080bc956f95d76c") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Only id, title, artist and sortOrder are NOT NULL, and id is the text primary key; every
        // other column is nullable. IF NOT EXISTS makes a rerun against an existing file a no-op.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `catalog_songs` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `artist` TEXT NOT NULL, `album` TEXT, `coverUrl` TEXT, `audioUrl` TEXT, `genre` TEXT, `durationSeconds` INTEGER, `releaseDate` TEXT, `previewUrl` TEXT, `lastfmListeners` INTEGER, `lastfmPlaycount` INTEGER, `lastfmTags` TEXT, `streamNormal` TEXT, `streamEconomia` TEXT, `streamHd` TEXT, `alta320k` TEXT, `padrao128k` TEXT, `baixa64k` TEXT, `capaEconomia` TEXT, `driveFileId` TEXT, `lyrics` TEXT, `sortOrder` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // These three non-unique indexes must match the Index entries checked in onValidateSchema
        // by name, column and order, or validation fails.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_catalog_songs_title` ON `catalog_songs` (`title`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_catalog_songs_artist` ON `catalog_songs` (`artist`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_catalog_songs_genre` ON `catalog_songs` (`genre`)")
        // songIdsJson is a NOT NULL text column, so a playlist's songs live in one column rather
        // than a join table; no foreign key ties it to catalog_songs.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `catalog_playlists` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `coverUrl` TEXT, `songIdsJson` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed row id keeps exactly one hash row, overwriting any earlier
        // value.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c7eb2fce37f4abceb70a7e4f9d30bf82')")
      }

      // Drops only the two entity tables and leaves room_master_table; a following createAllTables
      // call recreates the tables and rewrites the hash.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `catalog_songs`")
        connection.execSQL("DROP TABLE IF EXISTS `catalog_playlists`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Runs on every open so the invalidation tracker sets up its bookkeeping on this
        // connection before any query observes either table.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes FTS sync triggers before a migration runs; no FTS tables exist here, which is
        // why _shadowTablesMap in createInvalidationTracker is empty.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Rebuilds the expected shape of each table and compares it with what read() finds in the
      // file. The first mismatching table returns a false result whose message prints Expected and
      // Found together, so catalog_playlists is checked only after catalog_songs passes.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsCatalogSongs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, SQL type, not-null flag, primary-key position and default value. id
        // is key position 1 and every other column is 0, with no defaults. These flags must mirror
        // createAllTables exactly: making album NOT NULL in one place but not the other would fail
        // validation.
        _columnsCatalogSongs.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("artist", TableInfo.Column("artist", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("album", TableInfo.Column("album", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("coverUrl", TableInfo.Column("coverUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("audioUrl", TableInfo.Column("audioUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("genre", TableInfo.Column("genre", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("durationSeconds", TableInfo.Column("durationSeconds", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("releaseDate", TableInfo.Column("releaseDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("previewUrl", TableInfo.Column("previewUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("lastfmListeners", TableInfo.Column("lastfmListeners", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("lastfmPlaycount", TableInfo.Column("lastfmPlaycount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("lastfmTags", TableInfo.Column("lastfmTags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("streamNormal", TableInfo.Column("streamNormal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("streamEconomia", TableInfo.Column("streamEconomia", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("streamHd", TableInfo.Column("streamHd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("alta320k", TableInfo.Column("alta320k", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("padrao128k", TableInfo.Column("padrao128k", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("baixa64k", TableInfo.Column("baixa64k", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("capaEconomia", TableInfo.Column("capaEconomia", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("driveFileId", TableInfo.Column("driveFileId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("lyrics", TableInfo.Column("lyrics", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogSongs.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCatalogSongs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCatalogSongs: MutableSet<TableInfo.Index> = mutableSetOf()
        // Each index is compared by name, uniqueness, column list and sort order; all three are
        // non-unique, single-column and ASC.
        _indicesCatalogSongs.add(TableInfo.Index("index_catalog_songs_title", false, listOf("title"), listOf("ASC")))
        _indicesCatalogSongs.add(TableInfo.Index("index_catalog_songs_artist", false, listOf("artist"), listOf("ASC")))
        _indicesCatalogSongs.add(TableInfo.Index("index_catalog_songs_genre", false, listOf("genre"), listOf("ASC")))
        val _infoCatalogSongs: TableInfo = TableInfo("catalog_songs", _columnsCatalogSongs, _foreignKeysCatalogSongs, _indicesCatalogSongs)
        val _existingCatalogSongs: TableInfo = read(connection, "catalog_songs")
        // The comparison covers columns, foreign keys and indices together, so a missing index
        // fails just as a changed column does.
        if (!_infoCatalogSongs.equals(_existingCatalogSongs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |catalog_songs(com.example.data.local.entity.SongEntity).
              | Expected:
              |""".trimMargin() + _infoCatalogSongs + """
              |
              | Found:
              |""".trimMargin() + _existingCatalogSongs)
        }
        val _columnsCatalogPlaylists: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCatalogPlaylists.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogPlaylists.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogPlaylists.put("coverUrl", TableInfo.Column("coverUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // NOT NULL here as in createAllTables, so even an empty playlist must store a value in
        // this column.
        _columnsCatalogPlaylists.put("songIdsJson", TableInfo.Column("songIdsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatalogPlaylists.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCatalogPlaylists: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCatalogPlaylists: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCatalogPlaylists: TableInfo = TableInfo("catalog_playlists", _columnsCatalogPlaylists, _foreignKeysCatalogPlaylists, _indicesCatalogPlaylists)
        val _existingCatalogPlaylists: TableInfo = read(connection, "catalog_playlists")
        if (!_infoCatalogPlaylists.equals(_existingCatalogPlaylists)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |catalog_playlists(com.example.data.local.entity.PlaylistEntity).
              | Expected:
              |""".trimMargin() + _infoCatalogPlaylists + """
              |
              | Found:
              |""".trimMargin() + _existingCatalogPlaylists)
        }
        // Reached only when both tables match; the null message means there is nothing to report.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Registers both entity tables so that writes to either one notify observers; there are no
    // shadow tables or views to map.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "catalog_songs", "catalog_playlists")
  }

  public override fun clearAllTables() {
    // Empties both tables in one call. The false flag tells performClear there are no foreign keys
    // to account for, which agrees with the empty foreign-key sets validated above.
    super.performClear(false, "catalog_songs", "catalog_playlists")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Maps each DAO interface to the converter classes its implementation asks for, so Room can
    // check, when the database is built, that every needed converter was supplied.
    _typeConvertersMap.put(SongDao::class, SongDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PlaylistDao::class, PlaylistDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // Empty, because no auto-migration specs exist; schema changes rely on the destructive
    // fallback set in AppDatabase.getDatabase.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    // No automatic migration is supplied for any version step.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same SongDao instance on every call for the life of this database object.
   */
  public override fun songDao(): SongDao = _songDao.value

  public override fun playlistDao(): PlaylistDao = _playlistDao.value
}
