package com.example.ui

import android.content.Context
import android.widget.Toast
import com.example.models.Song

/**
 * Simple helper that shows the Toast reporting the result of a song download.
 */
internal class PlayerViewModelDownloadToast(
    private val ctx: Context,
    private val success: Boolean,
    private val song: Song
) {
    /**
     * A successful download names the song; the failure message is the same for every song.
     */
    fun show() {
        val msg = if (success) {
            "Download seguro concluído: ${song.title}"
        } else {
            "Erro ao baixar música. Verifique a conexão."
        }
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
    }
}
