/*
 * Downloads a song's audio from a file:, content: or HTTP URL and cuts a millisecond range out of
 * it, along WAV sample blocks or whole MP3 frames. The clip is then either written to the cache
 * and offered through a share chooser, or inserted into MediaStore as a ringtone or notification
 * sound. processAndSaveClip runs the steps in order: check inputs, download, cutClip, then save.
 * cutClip picks the format from the bytes alone. The MP3 path uses mp3FrameAt to parse each header
 * and firstMp3Frame to find where the frames begin. Every failure is raised as an exception whose
 * Portuguese message is meant for the user.
 */
package com.example.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import androidx.core.content.FileProvider
import com.example.models.Song
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Cuts a stretch of a song's audio and keeps it as the phone's ringtone, its notification sound
 * (both in MediaStore, made the default where the app may write the system settings) or a file to
 * share. The cut follows the format's own frames: PCM samples in WAV, whole frames in MP3.
 */
object RingtoneClipHelper {
    /**
     * Only SHARE_CLIP skips MediaStore; PHONE_RINGTONE versus NOTIFICATION_SOUND chooses the
     * folder, the flag columns and which system default is set.
     */
    enum class RingtoneTargetType { PHONE_RINGTONE, NOTIFICATION_SOUND, SHARE_CLIP }

    /** A cut clip: a whole playable file, its extension and MIME type. */
    internal class Clip(val bytes: ByteArray, val extension: String, val mimeType: String)

    /**
     * Downloads [audioUrl], cuts [startTimeMs, endTimeMs) from it and saves it for [targetType],
     * telling each step to [progressCallback]. Throws with a message for the user on any failure.
     */
    suspend fun processAndSaveClip(
        context: Context,
        song: Song,
        audioUrl: String,
        startTimeMs: Long,
        endTimeMs: Long,
        targetType: RingtoneTargetType,
        progressCallback: (String) -> Unit
    ) = withContext(Dispatchers.IO) {
        /**
         * Rejects a negative start and an empty or reversed range: 5000 to 5000 fails because 5000
         * is not in 0 until 5000. The IllegalArgumentException carries the message.
         */
        require(startTimeMs in 0 until endTimeMs) { "O início do trecho precisa ser antes do fim." }
        require(audioUrl.isNotBlank()) { "Esta música não tem áudio disponível." }
        progressCallback("Baixando áudio...")
        val audio = download(context, audioUrl)
        progressCallback("Recortando trecho...")
        val clip = cutClip(audio, startTimeMs, endTimeMs)
        /**
         * The seconds come from integer division, so 61500 to 90999 ms gives "(61s-90s)".
         * Characters that file names refuse are replaced by underscores, because the title becomes
         * a file name or MediaStore display name.
         */
        val title = "${song.title} (${startTimeMs / 1000}s-${endTimeMs / 1000}s)".replace(Regex("[\\\\/:*?\"<>|]"), "_")
        progressCallback("Salvando...")
        if (targetType == RingtoneTargetType.SHARE_CLIP) {
            val file = File(context.cacheDir, "clips/$title.${clip.extension}").apply { parentFile?.mkdirs() }
            file.writeBytes(clip.bytes)
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            // The read grant travels with the intent so the chosen app can open the cached file
            // through the content URI.
            val send = Intent(Intent.ACTION_SEND).setType(clip.mimeType)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The chooser is started on the main thread, with NEW_TASK because the given context
            // need not be an Activity.
            withContext(Dispatchers.Main) {
                context.startActivity(Intent.createChooser(send, "Compartilhar trecho").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            progressCallback("Trecho pronto para compartilhar!")
            // Leaves the whole withContext block, so a shared clip never reaches MediaStore or the
            // system default.
            return@withContext
        }
        val ringtone = targetType == RingtoneTargetType.PHONE_RINGTONE
        /**
         * The clip is saved either way; only making it the default depends on the permission
         * checked next.
         */
        val uri = saveToMediaStore(context, clip, title, ringtone)
        withContext(Dispatchers.Main) {
            // Without the write-settings access the saved entry stays in its folder, and the user
            // is sent to this package's settings screen to grant it.
            if (Settings.System.canWrite(context)) {
                RingtoneManager.setActualDefaultRingtoneUri(
                    context, if (ringtone) RingtoneManager.TYPE_RINGTONE else RingtoneManager.TYPE_NOTIFICATION, uri
                )
                progressCallback(if (ringtone) "Toque do celular definido!" else "Som de notificação definido!")
            } else {
                progressCallback("Salvo em ${if (ringtone) "Toques" else "Notificações"}. Permita alterar as configurações do sistema para defini-lo como padrão.")
                context.startActivity(
                    Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:${context.packageName}"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }

    /**
     * Chooses the reader by URL prefix; anything else goes through a new OkHttp client with a
     * 60-second read timeout. A non-success HTTP status ends in an error carrying the code. The
     * whole file is held in memory because cutClip needs all the bytes.
     */
    private fun download(context: Context, url: String): ByteArray = when {
        url.startsWith("file:") -> File(Uri.parse(url).path!!).readBytes()
        url.startsWith("content:") -> context.contentResolver.openInputStream(Uri.parse(url))!!.use { it.readBytes() }
        else -> OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()
            .newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) error("Falha ao baixar o áudio (HTTP ${response.code}).")
                response.body!!.bytes()
            }
    }

    private fun saveToMediaStore(context: Context, clip: Clip, title: String, ringtone: Boolean): Uri {
        val resolver = context.contentResolver
        val directory = if (ringtone) Environment.DIRECTORY_RINGTONES else Environment.DIRECTORY_NOTIFICATIONS
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "$title.${clip.extension}")
            put(MediaStore.MediaColumns.TITLE, title)
            put(MediaStore.MediaColumns.MIME_TYPE, clip.mimeType)
            put(MediaStore.Audio.AudioColumns.IS_RINGTONE, ringtone)
            put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, !ringtone)
            put(MediaStore.Audio.AudioColumns.IS_MUSIC, false)
        }
        // From Android Q the row is placed by RELATIVE_PATH and kept pending until its bytes are
        // written. Earlier versions need an absolute DATA path in the public folder, which is
        // created first.
        val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory)
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
            MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            @Suppress("DEPRECATION")
            val dir = Environment.getExternalStoragePublicDirectory(directory).apply { mkdirs() }
            @Suppress("DEPRECATION")
            values.put(MediaStore.MediaColumns.DATA, File(dir, "$title.${clip.extension}").absolutePath)
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        }
        // A null insert result becomes a user-facing error instead of a null URI.
        val uri = resolver.insert(collection, values) ?: error("Não foi possível salvar o trecho no armazenamento.")
        resolver.openOutputStream(uri)!!.use { it.write(clip.bytes) }
        // Clearing IS_PENDING after the write publishes the finished entry; before Q there is no
        // pending flag to clear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
        }
        return uri
    }

    /** [startMs, endMs) of [audio] (a WAV or MP3 file) as a file of the same format. */
    internal fun cutClip(audio: ByteArray, startMs: Long, endMs: Long): Clip {
        // Requires more than 12 bytes so that both 4-byte tags at offsets 0 and 8 can be read
        // before they are compared.
        val isWav = audio.size > 12 && String(audio, 0, 4, Charsets.US_ASCII) == "RIFF" &&
            String(audio, 8, 4, Charsets.US_ASCII) == "WAVE"
        return when {
            isWav -> Clip(cutWav(audio, startMs, endMs), "wav", "audio/x-wav")
            // Any other input counts as MP3 only when firstMp3Frame finds a chained header.
            firstMp3Frame(audio) >= 0 -> Clip(cutMp3(audio, startMs, endMs), "mp3", "audio/mpeg")
            else -> error("Formato de áudio não suportado para recorte (use MP3 ou WAV).")
        }
    }

    /** The WAV's "fmt " chunk as is and the sample blocks of [startMs, endMs) as its "data". */
    private fun cutWav(audio: ByteArray, startMs: Long, endMs: Long): ByteArray {
        // Each chunk is a 4-byte id followed by a little-endian 32-bit size. The walk starts at
        // 12, past the RIFF tag, the file size and WAVE.
        val le = ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN)
        var pos = 12
        var fmt: ByteArray? = null
        var dataStart = -1
        var dataSize = 0L
        while (pos + 8 <= audio.size) {
            val id = String(audio, pos, 4, Charsets.US_ASCII)
            // The size is unsigned, so it is masked into a Long to keep values above Int.MAX_VALUE
            // from turning negative.
            val size = le.getInt(pos + 4).toLong() and 0xFFFFFFFFL
            if (id == "fmt ") fmt = audio.copyOfRange(pos + 8, (pos + 8 + size.toInt()).coerceAtMost(audio.size))
            if (id == "data") {
                dataStart = pos + 8
                // A streamed WAV may leave the size 0 or too big: the data then runs to the end.
                dataSize = if (size == 0L) (audio.size - dataStart).toLong() else minOf(size, (audio.size - dataStart).toLong())
                // Stops at the first data chunk, so any chunk after it is left out of the clip;
                // fmt must come before data to be seen.
                break
            }
            // Chunks are padded to even length: a 17-byte chunk moves pos by 8 + 17 + 1 = 26.
            pos += 8 + size.toInt() + (size.toInt() and 1)
        }
        // The fmt body needs at least 16 bytes, because the sample rate is read at offset 4 and
        // the block align at offset 12.
        if (fmt == null || fmt.size < 16 || dataStart < 0) error("Arquivo WAV inválido.")
        val format = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN)
        val sampleRate = format.getInt(4).toLong()
        val blockAlign = format.getShort(12).toLong()
        // Dividing by 1000 before multiplying by blockAlign keeps the offset on a whole sample
        // block. For example, 1500 ms at 44100 Hz with blockAlign 4 gives 66150 blocks, which is
        // byte 264600. Both ends are clamped to the last whole block in the data.
        val from = (startMs * sampleRate / 1000 * blockAlign).coerceAtMost(dataSize - dataSize % blockAlign).toInt()
        val to = (endMs * sampleRate / 1000 * blockAlign).coerceAtMost(dataSize - dataSize % blockAlign).toInt()
        // A start beyond the data is clamped to the same value as the end, so it lands here.
        if (from >= to) error("O trecho começa depois do fim da música.")
        // The output holds the RIFF header, the fmt chunk copied as read, and a data chunk with
        // the cut bytes. The RIFF size is the total minus its first 8 bytes.
        val out = ByteBuffer.allocate(12 + 8 + fmt.size + 8 + (to - from)).order(ByteOrder.LITTLE_ENDIAN)
        out.put("RIFF".toByteArray()).putInt(out.capacity() - 8).put("WAVE".toByteArray())
        out.put("fmt ".toByteArray()).putInt(fmt.size).put(fmt)
        out.put("data".toByteArray()).putInt(to - from).put(audio, dataStart + from, to - from)
        return out.array()
    }

    /** One MPEG audio frame header: its length in bytes, samples and sample rate. */
    internal class Mp3Frame(val size: Int, val samples: Int, val sampleRate: Int)

    /**
     * Kbit/s indexed by [layer - 1][bitrateIndex] for MPEG 1. Index 0 and index 15 are rejected by
     * mp3FrameAt before any lookup.
     */
    private val BITRATES_V1 = arrayOf(
        intArrayOf(0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448), // layer I
        intArrayOf(0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384), // layer II
        intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320) // layer III
    )
    /**
     * The same layout, used by mp3FrameAt for every version other than 3.
     */
    private val BITRATES_V2 = arrayOf(
        intArrayOf(0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256),
        intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160),
        intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160)
    )

    /** The frame whose header starts at [pos], or null when no valid header is there. */
    internal fun mp3FrameAt(audio: ByteArray, pos: Int): Mp3Frame? {
        /**
         * A header needs four bytes; fewer left means there is no frame.
         */
        if (pos + 4 > audio.size) return null
        val b1 = audio[pos + 1].toInt() and 0xFF
        val b2 = audio[pos + 2].toInt() and 0xFF
        /**
         * The sync pattern is all 8 bits of the first byte plus the top 3 bits of the second.
         */
        if ((audio[pos].toInt() and 0xFF) != 0xFF || (b1 and 0xE0) != 0xE0) return null
        val version = (b1 shr 3) and 3 // 0: MPEG 2.5, 2: MPEG 2, 3: MPEG 1
        val layer = 4 - ((b1 shr 1) and 3) // 1, 2 or 3 (4: reserved)
        val bitrateIndex = (b2 shr 4) and 0xF
        val rateIndex = (b2 shr 2) and 3
        /**
         * Rejecting these values keeps the table lookups in range and the divisor below nonzero.
         */
        if (version == 1 || layer == 4 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) return null
        val bitrate = (if (version == 3) BITRATES_V1 else BITRATES_V2)[layer - 1][bitrateIndex] * 1000
        /**
         * The base rate is shifted right by 1 for version 2 and by 2 for version 0; rate index 0
         * under version 2 gives 22050.
         */
        val sampleRate = intArrayOf(44100, 48000, 32000)[rateIndex] shr (when (version) { 3 -> 0; 2 -> 1; else -> 2 })
        val padding = (b2 shr 1) and 1
        /**
         * With layer III, version 3, 128 kbit/s, 44100 Hz and no padding: 144 * 128000 / 44100 =
         * 417 bytes by integer division. The frame holds 1152 samples, about 26.12 ms.
         */
        return when {
            layer == 1 -> Mp3Frame((12 * bitrate / sampleRate + padding) * 4, 384, sampleRate)
            layer == 3 && version != 3 -> Mp3Frame(72 * bitrate / sampleRate + padding, 576, sampleRate)
            else -> Mp3Frame(144 * bitrate / sampleRate + padding, 1152, sampleRate)
        }
    }

    /** Where the audio frames start: after an ID3v2 tag, at the first header followed by another. */
    private fun firstMp3Frame(audio: ByteArray): Int {
        var pos = 0
        // The ID3v2 size is four bytes of 7 bits each, and flag 0x10 in byte 5 adds a 10-byte
        // footer. Size bytes 0, 0, 2, 1 give 2 * 128 + 1 = 257, so scanning starts at 267.
        if (audio.size > 10 && String(audio, 0, 3, Charsets.US_ASCII) == "ID3") {
            val size = (0 until 4).fold(0) { acc, i -> (acc shl 7) or (audio[6 + i].toInt() and 0x7F) }
            pos = 10 + size + if ((audio[5].toInt() and 0x10) != 0) 10 else 0
        }
        while (pos + 4 <= audio.size) {
            val frame = mp3FrameAt(audio, pos)
            // A sync-like pattern counts only when another header follows at pos + size, or when
            // its frame ends exactly at the end of the file.
            if (frame != null && (pos + frame.size == audio.size || mp3FrameAt(audio, pos + frame.size) != null)) return pos
            pos++
        }
        // -1 makes cutClip refuse the input, so cutMp3 runs only on a found frame.
        return -1
    }

    /**
     * The frames that start within [startMs, endMs), copied whole. A leading Xing/Info frame (the
     * VBR header, which counts the whole file's frames) is left out; bytes between frames are
     * skipped until the next header.
     */
    private fun cutMp3(audio: ByteArray, startMs: Long, endMs: Long): ByteArray {
        val out = ByteArrayOutputStream()
        var pos = firstMp3Frame(audio)
        // Time of the counted frames so far, kept as a Double so that fractions such as 26.12 ms
        // add up without rounding.
        var timeMs = 0.0
        var first = true
        // A frame is written when its start time lies in [startMs, endMs); the loop stops once the
        // time reaches endMs.
        while (pos + 4 <= audio.size && timeMs < endMs) {
            val frame = mp3FrameAt(audio, pos)
            // With no header, or a frame running past the array end, the scan advances one byte to
            // find the next sync.
            if (frame == null || pos + frame.size > audio.size) {
                pos++
                continue
            }
            // ISO-8859-1 maps each byte to one char, so the tag search looks at the raw first 64
            // bytes of the frame at most.
            val head = String(audio, pos, minOf(frame.size, 64), Charsets.ISO_8859_1)
            // Only the first parsed frame can be taken as the VBR header; it is neither written
            // nor timed.
            if (!(first && (head.contains("Xing") || head.contains("Info")))) {
                if (timeMs >= startMs) out.write(audio, pos, frame.size)
                timeMs += frame.samples * 1000.0 / frame.sampleRate
            }
            first = false
            pos += frame.size
        }
        // Empty output means startMs is at or after the start time of the last frame.
        if (out.size() == 0) error("O trecho começa depois do fim da música.")
        return out.toByteArray()
    }
}
