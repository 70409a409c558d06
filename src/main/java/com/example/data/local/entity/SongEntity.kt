/*
 * Converts song metadata between the domain Song model and rows of the Room table catalog_songs.
 * fromSong copies each Song field and adds a list position, and toSong copies the same fields back
 * without that position. Songs read from the table carry no sortOrder, so callers must pass the
 * order again when writing them back.
 */
package com.example.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.example.models.Song

/**
 * Cópia local dos metadados de uma [Song], com a posição dela na lista em [sortOrder].
 */
@Entity(
    tableName = "catalog_songs",
    indices = [Index(value = ["title"]), Index(value = ["artist"]), Index(value = ["genre"])]
)
/**
 * The id is the primary key, so two songs with the same id cannot exist as separate rows. The
 * indexes on title, artist and genre serve queries that filter or sort by those columns. Every
 * optional column defaults to null.
 */
data class SongEntity(
    @PrimaryKey
    val id: String,
    val title: String,
    val artist: String,
    val album: String? = null,
    val coverUrl: String? = null,
    val audioUrl: String? = null,
    val genre: String? = null,
    val durationSeconds: Int? = null,
    val releaseDate: String? = null,
    val previewUrl: String? = null,
    val lastfmListeners: Int? = null,
    val lastfmPlaycount: Int? = null,
    val lastfmTags: String? = null,
    // Múltiplas qualidades
    val streamNormal: String? = null,
    val streamEconomia: String? = null,
    val streamHd: String? = null,
    // Qualidades seletoras
    val alta320k: String? = null,
    val padrao128k: String? = null,
    val baixa64k: String? = null,
    val capaEconomia: String? = null,
    // Integração Google Drive
    val driveFileId: String? = null,
    val lyrics: String? = null,
    val sortOrder: Int = 0
) {
    /**
     * sortOrder is not handed to Song, so the song's place in the list stays only in the table.
     */
    fun toSong(): Song = Song(
        id = id,
        title = title,
        artist = artist,
        album = album,
        coverUrl = coverUrl,
        audioUrl = audioUrl,
        genre = genre,
        durationSeconds = durationSeconds,
        releaseDate = releaseDate,
        previewUrl = previewUrl,
        lastfmListeners = lastfmListeners,
        lastfmPlaycount = lastfmPlaycount,
        lastfmTags = lastfmTags,
        streamNormal = streamNormal,
        streamEconomia = streamEconomia,
        streamHd = streamHd,
        alta320k = alta320k,
        padrao128k = padrao128k,
        baixa64k = baixa64k,
        capaEconomia = capaEconomia,
        driveFileId = driveFileId,
        lyrics = lyrics
    )

    companion object {
        // order defaults to 0, so songs stored without it all share position 0 and get no order
        // from this column. Passing each song's list index gives positions 0, 1, 2 in list order.
        fun fromSong(song: Song, order: Int = 0): SongEntity = SongEntity(
            id = song.id,
            title = song.title,
            artist = song.artist,
            album = song.album,
            coverUrl = song.coverUrl,
            audioUrl = song.audioUrl,
            genre = song.genre,
            durationSeconds = song.durationSeconds,
            releaseDate = song.releaseDate,
            previewUrl = song.previewUrl,
            lastfmListeners = song.lastfmListeners,
            lastfmPlaycount = song.lastfmPlaycount,
            lastfmTags = song.lastfmTags,
            streamNormal = song.streamNormal,
            streamEconomia = song.streamEconomia,
            streamHd = song.streamHd,
            alta320k = song.alta320k,
            padrao128k = song.padrao128k,
            baixa64k = song.baixa64k,
            capaEconomia = song.capaEconomia,
            driveFileId = song.driveFileId,
            lyrics = song.lyrics,
            sortOrder = order
        )
    }
}
