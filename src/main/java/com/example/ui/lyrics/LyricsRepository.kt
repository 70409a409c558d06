/*
 * Picks the lyrics shown for a song by trying sources in a fixed order: an LRC the user saved in
 * app storage, then the song's own lyrics text, then LRC text bundled in code for two song ids. It
 * returns null when none of them gives any lines. saveEditedLrc and getEditedLrc share one path
 * rule, so a saved edit is seen only by later getLyricsForSong calls that pass a context.
 * LrcParser turns LRC text into LyricLine lists, and an empty result counts as no lyrics from that
 * source.
 */
package com.example.ui.lyrics

import android.content.Context
import com.example.models.Song
import java.io.File

/**
 * Holds no mutable state in memory; user edits live only in files under the app's files directory.
 */
object LyricsRepository {
    // Default synced lyrics (LRC format) keyed by song id
    private val defaultLrcMap = mapOf(
        "1" to // Bohemian Rhapsody
        """
            [00:01.00]Is this the real life?
            [00:04.50]Is this just fantasy?
            [00:08.20]Caught in a landslide
            [00:11.80]No escape from reality
            [00:16.00]Open your eyes
            [00:18.50]Look up to the skies and see
            [00:24.00]I'm just a poor boy, I need no sympathy
            [00:30.50]Because I'm easy come, easy go
            [00:34.20]Little high, little low
            [00:38.00]Any way the wind blows
            [00:41.50]Doesn't really matter to me, to me
            [00:48.00]Mama, just killed a man
            [00:54.00]Put a gun against his head
            [00:58.20]Pulled my trigger, now he's dead
            [01:03.00]Mama, life had just begun
            [01:09.50]But now I've gone and thrown it all away
            [01:17.00]Mama, ooh, didn't mean to make you cry
            [01:25.50]If I'm not back again this time tomorrow
            [01:31.00]Carry on, carry on as if nothing really matters
            [01:42.00]Too late, my time has come
            [01:48.50]Sends shivers down my spine, body's aching all the time
            [01:56.00]Goodbye, everybody, I've got to go
            [02:02.00]Gotta leave you all behind and face the truth
            [02:08.50]Mama, ooh, I don't wanna die
            [02:16.00]I sometimes wish I'd never been born at all
            [02:26.00](Solo de guitarra)
            [02:40.00]I see a little silhouetto of a man
            [02:43.00]Scaramouche, Scaramouche, will you do the Fandango?
            [02:47.00]Thunderbolt and lightning, very, very frightening me
            [02:51.00]Galileo! Galileo! Galileo! Galileo!
            [02:55.00]Galileo, Figaro - Magnifico!
            [03:00.00]I'm just a poor boy, nobody loves me
            [03:03.00]He's just a poor boy from a poor family
            [03:06.00]Spare him his life from this monstrosity!
        """.trimIndent(),
        "2" to // Billie Jean
        """
            [00:02.00]She was more like a beauty queen from a movie scene
            [00:07.50]I said don't mind, but what do you mean, I am the one
            [00:13.00]Who will dance on the floor in the round?
            [00:18.00]She said I am the one, who will dance on the floor in the round
            [00:26.00]She told me her name was Billie Jean, as she caused a scene
            [00:31.50]Then every head turned with eyes that dreamed of being the one
            [00:37.00]Who will dance on the floor in the round
            [00:43.00]People always told me be careful of what you do
            [00:48.00]And don't go around breaking young girls' hearts
            [00:54.00]And mother always told me be careful of who you love
            [00:59.00]And be careful of what you do 'cause the lie becomes the truth
            [01:06.00]Billie Jean is not my lover
            [01:11.50]She's just a girl who claims that I am the one
            [01:17.00]But the kid is not my son
            [01:22.50]She says I am the one, but the kid is not my son
            [01:30.00](Batida inesquecível de Michael Jackson)
            [01:45.00]For forty days and forty nights, the law was on her side
            [01:50.50]But who can stand when she's in demand, her schemes and plans
            [01:56.00]'Cause we danced on the floor in the round
            [02:02.00]So take my strong advice, just remember to always think twice
        """.trimIndent()
    )

    /** The LRC the user edited for [songId], kept in the app's storage (files/lyrics/<id>.lrc). */
    private fun editedLrcFile(context: Context, songId: String): File =
        File(context.filesDir, "lyrics/" + songId.replace(Regex("[^A-Za-z0-9_-]"), "_") + ".lrc")

    /**
     * Returns null when no edit file exists for the id. Characters outside A-Za-z0-9_- are turned
     * into underscores before the lookup, so an id "a b" reads lyrics/a_b.lrc. Read errors are not
     * caught.
     */
    fun getEditedLrc(context: Context, songId: String): String? =
        editedLrcFile(context, songId).takeIf { it.exists() }?.readText()

    /**
     * Stores the text as given, with no LRC check. If LrcParser gets no lines from it,
     * getLyricsForSong falls through to the next source.
     */
    fun saveEditedLrc(context: Context, songId: String, lrc: String) {
        // mkdirs must run first, because writeText cannot create the missing lyrics directory.
        // writeText replaces any earlier edit completely.
        editedLrcFile(context, songId).apply { parentFile?.mkdirs() }.writeText(lrc)
    }

    /**
     * The LRC the user edited (given a [context]) wins, then the song's own lyrics (LRC, or plain
     * lines), then the bundled LRC; the result is null when none yields any lines.
     */
    fun getLyricsForSong(song: Song, context: Context? = null): SongLyrics? {
        // With no context the edit file is never looked at, so a saved edit is ignored.
        val edited = context?.let { getEditedLrc(it, song.id) }?.let { LrcParser.parseLrc(it) }
        // isNullOrEmpty covers both a missing file and a file that parsed to zero lines.
        if (!edited.isNullOrEmpty()) {
            return SongLyrics(songId = song.id, title = song.title, artist = song.artist, lines = edited, isSynced = true)
        }
        // 1. Check if song has custom embedded lyrics: LRC text through LrcParser, else plain lines
        if (!song.lyrics.isNullOrBlank()) {
            // Song text is tried as LRC first, and it counts as synced only when the parser finds
            // timed lines.
            val synced = LrcParser.parseLrc(song.lyrics)
            if (synced.isNotEmpty()) {
                return SongLyrics(songId = song.id, title = song.title, artist = song.artist, lines = synced, isSynced = true)
            }
            // lines() splits on \n, \r\n or \r and keeps blank lines, so each line, even an empty
            // one, gets its own 2 s slot. For example, "A\n\nB" gives 0, 2000 and 4000 ms.
            val lines = song.lyrics.lines().mapIndexed { index, text ->
                // Artificial 2-second timestamps for plain string lyrics
                LyricLine(timestampMs = index * 2000L, text = text)
            }
            // isSynced is false because these timestamps only number the lines; they do not follow
            // the audio.
            return SongLyrics(
                songId = song.id,
                title = song.title,
                artist = song.artist,
                lines = lines,
                isSynced = false
            )
        }

        // 2. Check if there is a bundled LRC in the default map
        val lrcString = defaultLrcMap[song.id]
        // Only ids "1" and "2" have bundled entries. trimIndent has already stripped the shared
        // indent, so each line starts with its [mm:ss.xx] tag.
        if (lrcString != null) {
            val parsedLines = LrcParser.parseLrc(lrcString)
            if (parsedLines.isNotEmpty()) {
                return SongLyrics(
                    songId = song.id,
                    title = song.title,
                    artist = song.artist,
                    lines = parsedLines,
                    isSynced = true
                )
            }
        }

        // Reached only when the song's lyrics are null or blank and neither an edit nor a bundled
        // LRC gave lines, because non-blank song lyrics always return above.
        return null
    }

    /**
     * Builds placeholder lines that have the song's title and artist worked in, spread evenly over
     * the track, without reading any lyrics source.
     */
    private fun generateDynamicSyncedLyrics(song: Song): SongLyrics {
        // Builds placeholder synced lines spread across the duration of the track.
        val totalDurationSecs = song.durationSeconds?.takeIf { it > 0 } ?: 180
        // A missing or non-positive duration falls back to 180 s, so totalMs is 180000 in that
        // case.
        val totalMs = totalDurationSecs * 1000L

        val templateVerses = listOf(
            "🎵 (Introdução instrumental suave)",
            "Ouço a melodia soar no ar",
            "Cada nota traz uma nova lembrança",
            "O ritmo acelera o meu coração",
            "Nesta canção encontrei minha paz",
            "✨ (Pré-Refrão)",
            "E quando o mundo inteiro se calar",
            "A música continuará a tocar",
            "🔥 (Refrão)",
            "${song.title} é a nossa voz!",
            "Na voz de ${song.artist}, o som ganha vida",
            "Sinta essa energia nos envolver",
            "${song.title}, para sempre em nossa memória!",
            "🎸 (Solo Instrumental)",
            "Caminhando sob as luzes da cidade",
            "Onde os sonhos ganham forma e cor",
            "Nada pode nos parar agora",
            "🔥 (Refrão Final)",
            "${song.title} ecoa no infinito!",
            "Com ${song.artist} fazemos história",
            "✨ (Outro - Encerramento gradual)"
        )

        // Integer division over the 21 template lines, with a 3 s floor. For 180 s: 180000 / 21 =
        // 8571 ms per line. For 30 s: 30000 / 21 = 1428, raised to 3000.
        val stepMs = (totalMs / templateVerses.size).coerceAtLeast(3000L)
        // Timestamps are capped 1 s before the end. For a 30 s track, index 9 gets 27000, and
        // indices 10 to 20 would reach 30000 or more, so all of them get 29000. For a 180 s track
        // the last line starts at 171420 and the cap never applies.
        val generatedLines = templateVerses.mapIndexed { index, text ->
            LyricLine(
                timestampMs = (index * stepMs).coerceAtMost(totalMs - 1000L),
                text = text
            )
        }

        // Marked synced even though the times come only from the even spacing above.
        return SongLyrics(
            songId = song.id,
            title = song.title,
            artist = song.artist,
            lines = generatedLines,
            isSynced = true // Synced dynamically
        )
    }
}
