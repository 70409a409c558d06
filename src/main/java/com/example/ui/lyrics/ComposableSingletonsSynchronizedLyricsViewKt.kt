/*
 * Supplies the fixed controls of a synced lyrics view as composable lambdas created once in an
 * object. These are font size labels, three SpotifyGreen action icons and a black sync row. Each
 * getter returns its stored field, so the same instance comes back on every call. No lambda here
 * takes a receiver. The sync lambda builds its own Row, so it can sit in any plain composable
 * slot.
 */
package com.example.ui.lyrics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Style
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.SpotifyGreen

internal object `ComposableSingletons$SynchronizedLyricsViewKt` {
  /**
   * The size labels are 12.sp and 14.sp here, each one point smaller than the matching labels in
   * the lyrics dialog.
   */
  private val decreaseFontLabel: @Composable (() -> Unit) = {
    Text(
        text = "A-",
        color = Color.White.copy(alpha = 0.8f),
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
    )
  }

  private val increaseFontLabel: @Composable (() -> Unit) = {
    Text(
        text = "A+",
        color = Color.White.copy(alpha = 0.8f),
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
    )
  }

  /**
   * This uses the share glyph, but its description names creating a lyric card. Screen readers
   * will read the description, not the glyph name.
   */
  private val createCardIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.Share,
        contentDescription = "Criar Card de Letra",
        modifier = Modifier.size(18.dp),
        tint = SpotifyGreen,
    )
  }

  private val editIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.Edit,
        contentDescription = "Editar LRC",
        modifier = Modifier.size(18.dp),
        tint = SpotifyGreen,
    )
  }

  /**
   * At 16.dp this is smaller than the 18.dp action icons, which suits a per-verse control.
   */
  private val cardIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.Style,
        contentDescription = "Card deste verso",
        modifier =
            Modifier
                .size(16.dp),
        tint = SpotifyGreen,
    )
  }

  /**
   * spacedBy(8.dp) puts space only between the icon and the text, not before or after them. The
   * 16.dp and 10.dp padding sets the outer inset.
   */
  private val syncRow: @Composable (() -> Unit) = {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Companion.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      // Both the icon and the text are black, so they need a light background behind them to stay
      // readable.
      Icon(
          imageVector = Icons.Filled.MyLocation,
          contentDescription = "Sincronizar",
          modifier =
              Modifier
                  .size(18.dp),
          tint =
              Color.Black,
      )
      Text(
          text = "Sincronizar com áudio",
          color =
              Color.Black,
          fontSize = 13.sp,
          fontWeight = FontWeight.Bold,
      )
    }
  }

  internal fun `getLambda$_1259192304`(): @Composable (() -> Unit) = decreaseFontLabel

  internal fun `getLambda$_1804010795`(): @Composable (() -> Unit) = cardIcon

  internal fun `getLambda$1109837074`(): @Composable (() -> Unit) = syncRow

  internal fun `getLambda$1522275938`(): @Composable (() -> Unit) = editIcon

  internal fun `getLambda$1816951339`(): @Composable (() -> Unit) = createCardIcon

  internal fun `getLambda$285734663`(): @Composable (() -> Unit) = increaseFontLabel
}
