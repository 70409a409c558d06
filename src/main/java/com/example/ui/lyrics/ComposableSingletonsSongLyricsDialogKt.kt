/*
 * Stores the constant controls of a lyrics dialog as composable lambdas held once in an object: a
 * close icon, copy and share icons, font size labels and an acknowledgement label. Every getter
 * returns its stored field unchanged, so repeated calls give the same lambda. Only the
 * acknowledgement label has a RowScope receiver, which matches button content slots. The others
 * take no receiver.
 */
package com.example.ui.lyrics

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$SongLyricsDialogKt` {
  private val closeIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = "Fechar",
        tint = Color.White,
    )
  }

  /**
   * The copy and share icons share the same 19.dp size and white tint. Each has its own
   * description so assistive tools can tell them apart.
   */
  private val copyIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.ContentCopy,
        contentDescription = "Copiar Letra",
        modifier = Modifier.size(19.dp),
        tint = Color.White,
    )
  }

  private val shareIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.Share,
        contentDescription = "Compartilhar Letra",
        modifier =
            Modifier.size(19.dp),
        tint = Color.White,
    )
  }

  /**
   * The A- and A+ labels differ only in font size, 13.sp against 15.sp. The larger glyph itself
   * hints at which one enlarges the text.
   */
  private val decreaseFontText: @Composable (() -> Unit) = {
    Text(
        text = "A-",
        color = Color.White.copy(alpha = 0.8f),
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
  }

  private val increaseFontText: @Composable (() -> Unit) = {
    Text(
        text = "A+",
        color = Color.White.copy(alpha = 0.8f),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
    )
  }

  /**
   * Unlike the other text lambdas, this label sets no color or size, so it takes the defaults of
   * whatever slot hosts it.
   */
  private val understoodButtonText: @Composable (RowScope.() -> Unit) = {
    Text(text = "Entendido")
  }

  internal fun `getLambda$_1482293459`(): @Composable (() -> Unit) = copyIcon

  internal fun `getLambda$_1731722844`(): @Composable (() -> Unit) = decreaseFontText

  internal fun `getLambda$_835126098`(): @Composable (() -> Unit) = closeIcon

  internal fun `getLambda$2085281253`(): @Composable (() -> Unit) = increaseFontText

  internal fun `getLambda$681680164`(): @Composable (() -> Unit) = shareIcon

  internal fun `getLambda$773969524`(): @Composable (RowScope.() -> Unit) = understoodButtonText
}
