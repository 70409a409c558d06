/*
 * Keeps fixed pieces of UI as composable lambdas that are created once and held in an object, so
 * each getter returns the same instance rather than a new lambda on every call. One lambda shows
 * sample timestamped lyric lines in a faint monospace font. The other two carry a RowScope
 * receiver and render the save and cancel labels.
 */
package com.example.ui.lyrics

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.ui.theme.SpotifyGreen

internal object `ComposableSingletons$LrcEditorDialogKt` {
  /**
   * The sample shows the expected line format: a bracketed minutes:seconds.hundredths stamp, then
   * the verse text, one entry per line.
   */
  private val lyricPreview: @Composable (() -> Unit) = {
    Text(
        text =
            "[00:12.50]Primeiro verso da música\n[00:18.00]Segundo verso da música",
        color = Color.White.copy(alpha = 0.3f),
        fontSize = 12.sp,
        fontFamily = FontFamily.Monospace,
    )
  }

  /**
   * The RowScope receiver lets this lambda fill row-based content slots, such as Material3 button
   * content.
   */
  private val saveButtonText: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "Salvar e Sincronizar",
        color = SpotifyGreen,
        fontWeight = FontWeight.Bold,
    )
  }

  private val cancelButtonText: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "Cancelar",
        color = Color.White.copy(alpha = 0.6f),
    )
  }

  internal fun `getLambda$_1049898389`(): @Composable (RowScope.() -> Unit) = cancelButtonText

  internal fun `getLambda$_343301783`(): @Composable (RowScope.() -> Unit) = saveButtonText

  internal fun `getLambda$175083744`(): @Composable (() -> Unit) = lyricPreview
}
